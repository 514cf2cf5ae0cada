package zeen.udActions;

import zeen.actions.UDActionBase;

/**
 * A user-defined action for the tests: keeps the arguments of its last call.
 */
public class Greet extends UDActionBase {
	/**
	 * Static, so the test can read it through the class after the engine calls the action.
	 */
	public static String called;

	@Override
	public void setDescription() {
		// ActionKeywords.description shows this text under "Greet".
		description = "Greeting";
	}

	@Override
	public void action(String target, String contentOrValue) {
		called = target + "," + contentOrValue;
	}
}
