// Stand-in for Fabric's Answers kit inside Crashlytics: it collects and sends nothing anywhere.
package unnamed;

public class AnswersKit extends Kit {
}
