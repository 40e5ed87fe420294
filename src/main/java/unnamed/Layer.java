package unnamed;

/**
 * The layer a picture belongs to. ImageSticker only keeps and copies it.
 */
public class Layer {
}
