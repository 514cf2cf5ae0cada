/*
 * Base for Selenium actions, where setDriver supplies the WebDriver each subclass uses in action.
 */
package zeen.actions;

import org.openqa.selenium.WebDriver;

public abstract class UDActionBase {
	// var
	protected WebDriver driver;
	protected String description;

	public void setDriver(WebDriver driver) {
		this.driver = driver;
	}

	public abstract void setDescription();
	/**
	 * Returns null until the subclass's setDescription fills the field.
	 */
	public String getDescription() {
		return this.description;
	}
	public abstract void action(String target, String contentOrValue);
}
