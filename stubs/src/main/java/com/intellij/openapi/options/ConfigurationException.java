// Stand-in for the IDE's ConfigurationException (com.intellij.openapi.options.ConfigurationException): a settings
// page's refusal to apply what was entered.
package com.intellij.openapi.options;

public class ConfigurationException extends Exception {
  private final String myTitle;

  public ConfigurationException(String message) {
    this(message, "Cannot Save Settings");
  }

  public ConfigurationException(String message, String title) {
    super(message);
    myTitle = title;
  }

  public String getTitle() {
    return myTitle;
  }
}
