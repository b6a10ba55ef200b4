/*
 * Looks up the agent's messages in the DockerAgentBundle properties bundle and fills in their
 * parameters. DockerAgentBundle.message passes the key to the private helper, which reads the text
 * from a bundle held through soft-reference delegates. The helper then formats the text with
 * MessageFormat, after swapping ordinal number elements for OrdinalFormat. If the garbage
 * collector clears a held value, it is produced again on the next read.
 */
package com.intellij.docker.agent.i18n

import java.lang.ref.SoftReference
import java.text.DecimalFormat
import java.text.FieldPosition
import java.text.Format
import java.text.MessageFormat
import java.text.ParsePosition
import java.util.Locale
import java.util.MissingResourceException
import java.util.ResourceBundle
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.NonNls

private object DockerAgentBundleHelper {
  private val myResourceControl: ResourceBundle.Control by LazySoftReference {
    ResourceBundle.Control.getControl(ResourceBundle.Control.FORMAT_PROPERTIES)
  }
  private val myResourceBundle: ResourceBundle by LazySoftReference {
    // In a named module the bundle is loaded through that module; otherwise it is loaded through
    // the class loader with a properties-only control.
    if (javaClass.module.isNamed) {
      ResourceBundle.getBundle("messages.DockerAgentBundle", Locale.getDefault(), javaClass.module)
    }
    else {
      ResourceBundle.getBundle("messages.DockerAgentBundle", Locale.getDefault(), javaClass.classLoader,
                               myResourceControl)
    }
  }

  @Nls
  fun getMessage(@NonNls key: String, vararg params: Any): String {
    // A missing key gives the key wrapped in exclamation marks instead of an exception.
    val string = try {
      myResourceBundle.getString(key)
    }
    catch (e: MissingResourceException) {
      "!$key!"
    }
    return appendParams(string, *params)
  }

  @Nls
  private fun appendParams(text: String, vararg params: Any): String {
    // Text with no params or no brace is returned as it stands, so its apostrophes never go
    // through MessageFormat quoting.
    if (!params.isEmpty() && text.indexOf('{') >= 0) {
      // A malformed pattern makes MessageFormat throw IllegalArgumentException, which becomes a
      // marker string.
      return try {
        val format = myResourceBundle.locale?.let { MessageFormat(text, it) } ?: MessageFormat(text)
        applyOrdinalFormat(format).format(params)
      }
      catch (e: IllegalArgumentException) {
        "!invalid format: `$text`!"
      }
    }
    return text
  }

  // Holds the produced value softly and produces it again once it has been collected.
  class LazySoftReference<T>(private val producer: () -> T) : ReadOnlyProperty<Any?, T> {
    @Volatile
    private var reference: SoftReference<T>? = null

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
      // The referent is read once into a local, so a collection between the check and the return
      // cannot yield null.
      val value = reference?.get()
      if (value != null) {
        return value
      }
      return synchronized(this) {
        if (reference == null) {
          reference = SoftReference(producer())
        }
        // Another thread may have filled the reference while this one waited for the lock, so the
        // producer runs only when the referent is absent.
        reference!!.get() ?: kotlin.run {
          reference = SoftReference(producer())
          reference!!.get()!!
        }
      }
    }
  }
}

/**
 * The agent's messages, from `messages/DockerAgentBundle.properties`.
 */
object DockerAgentBundle {
  @Nls
  fun message(@NonNls key: String, vararg params: Any): String = DockerAgentBundleHelper.getMessage(key, *params)
}

/**
 * A `{0,number,ordinal}` element reaches MessageFormat as a decimal format with the pattern
 * "ordinal"; it is replaced by one that writes the number with its English suffix (1st, 2nd, 11th).
 */
internal fun applyOrdinalFormat(format: MessageFormat): MessageFormat {
  format.formats.forEachIndexed { i, f ->
    if (f is DecimalFormat && f.toPattern().contains("ordinal")) format.setFormat(i, OrdinalFormat)
  }
  return format
}

private object OrdinalFormat : Format() {
  override fun format(obj: Any, toAppendTo: StringBuffer, pos: FieldPosition): StringBuffer {
    val n = (obj as Number).toLong()
    // For 112, 112 % 100 is 12, so the result is "112th"; for 22, 22 % 10 is 2, so it is "22nd".
    val suffix = if (n % 100 in 11..13) "th" else when (n % 10) { 1L -> "st"; 2L -> "nd"; 3L -> "rd"; else -> "th" }
    return toAppendTo.append(n).append(suffix)
  }

  /**
   * Parsing is not supported, so this format cannot read an ordinal back.
   */
  override fun parseObject(source: String, pos: ParsePosition): Any? = null
}
