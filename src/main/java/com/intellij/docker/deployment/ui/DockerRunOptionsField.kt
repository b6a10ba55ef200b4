package com.intellij.docker.deployment.ui

import com.intellij.docker.agent.cli.model.CliParserBase
import com.intellij.docker.agent.cli.model.DockerRunCliValidator
import com.intellij.docker.agent.cli.model.NormalizedCommandLine
import com.intellij.openapi.project.Project
import org.apache.commons.cli.ParseException
import java.awt.BorderLayout
import javax.swing.JPanel
import javax.swing.JTextField

/** A field for `docker run` options, checked by the run-line validator. */
class DockerRunOptionsField(private val project: Project?) : JPanel(BorderLayout()) {
  /**
   * The only child. Placed at the center, it takes all the panel's space.
   */
  private val textField = JTextField()

  init {
    add(textField, BorderLayout.CENTER)
  }

  /**
   * Reads and writes the inner field directly and keeps no copy, so the parsed options always
   * follow the current text.
   */
  var text: String
    get() = textField.text
    set(value) {
      textField.text = value
    }

  /** The options as the validator reads them; an unknown option or a bad value throws. */
  @Throws(ParseException::class, CliParserBase.IllegalOptionException::class)
  fun getParsedOptions(): NormalizedCommandLine = DockerRunCliValidator().tryValidateCliOptions(text)
}
