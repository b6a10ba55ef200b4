/*
 * Looks up localized compose-editor messages and fills `{0}`-style parameters through
 * `MessageFormat`.
 */
package com.intellij.docker.composeFile.i18n

import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.PropertyKey
import java.text.MessageFormat
import java.util.ResourceBundle

@NonNls
private const val BUNDLE = "messages.DockerComposeBundle"

/**
 * The messages of the compose-file editor, from messages/DockerComposeBundle.properties.
 */
object DockerComposeBundle {
  /**
   * Loaded once, on the first message. `getString` throws `MissingResourceException` for an
   * unknown key.
   */
  private val bundle: ResourceBundle by lazy { ResourceBundle.getBundle(BUNDLE) }

  @JvmStatic
  @Nls
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String =
    MessageFormat.format(bundle.getString(key), *params)
}
