// Part of the YAML plug-in stand-in: builds the YAML tree from SnakeYAML's parser events, whose marks
// give each node's place in the text.
package org.jetbrains.yaml.psi.impl

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import org.jetbrains.yaml.YAMLElementTypes
import org.jetbrains.yaml.YAMLTokenTypes
import org.jetbrains.yaml.psi.YAMLDocument
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLScalar
import org.jetbrains.yaml.psi.YAMLSequence
import org.jetbrains.yaml.psi.YAMLSequenceItem
import org.jetbrains.yaml.psi.YAMLValue
import org.yaml.snakeyaml.DumperOptions
import org.yaml.snakeyaml.Yaml
import org.yaml.snakeyaml.error.Mark
import org.yaml.snakeyaml.error.MarkedYAMLException
import org.yaml.snakeyaml.error.YAMLException
import org.yaml.snakeyaml.events.AliasEvent
import org.yaml.snakeyaml.events.CollectionStartEvent
import org.yaml.snakeyaml.events.DocumentStartEvent
import org.yaml.snakeyaml.events.Event
import org.yaml.snakeyaml.events.MappingEndEvent
import org.yaml.snakeyaml.events.MappingStartEvent
import org.yaml.snakeyaml.events.ScalarEvent
import org.yaml.snakeyaml.events.SequenceEndEvent
import org.yaml.snakeyaml.events.SequenceStartEvent
import java.io.StringReader

/**
 * Builds the tree from SnakeYAML's events rather than with the plug-in's own lexer and parser, so
 * the tree holds only node elements and no whitespace, comment, colon or dash tokens.
 */
internal class YAMLTreeBuilder(private val text: String) {
  /** The documents of the text, or an error element from where SnakeYAML stopped to the end. */
  fun build(): List<PsiElement> = try {
    val events = Yaml().parse(StringReader(text)).iterator()
    val documents = mutableListOf<PsiElement>()
    for (event in events) {
      if (event !is DocumentStartEvent) continue
      val value = node(events.next(), events)
      events.next()
      documents += YAMLDocument(TextRange(offset(event.startMark), value?.textRange?.endOffset ?: offset(event.endMark)), value)
    }
    documents
  }
  catch (e: YAMLException) {
    // On a syntax error the whole result is one error element running from the problem to the end,
    // with no documents, whereas the plug-in's parser keeps the tree and marks the error inside
    // it.
    val start = (e as? MarkedYAMLException)?.problemMark?.let(::offset)?.coerceAtMost(text.length) ?: 0
    listOf(YAMLErrorElementImpl(TextRange(start, text.length), e.message ?: e.toString()))
  }

  private fun offset(mark: Mark): Int = text.offsetByCodePoints(0, minOf(mark.index, text.codePointCount(0, text.length)))

  private fun range(event: Event) = TextRange(offset(event.startMark), offset(event.endMark))

  private fun node(event: Event, events: Iterator<Event>): YAMLValue? = when (event) {
    is ScalarEvent -> when {
      event.value.isEmpty() && event.isPlain && event.startMark.index == event.endMark.index -> null
      event.scalarStyle == DumperOptions.ScalarStyle.SINGLE_QUOTED || event.scalarStyle == DumperOptions.ScalarStyle.DOUBLE_QUOTED ->
        YAMLQuotedTextImpl(range(event), event.value)
      else -> YAMLPlainTextImpl(range(event), event.value)
    }
    is AliasEvent -> YAMLValue(YAMLElementTypes.ALIAS, range(event), emptyList())
    is MappingStartEvent -> mapping(event, events)
    is SequenceStartEvent -> sequence(event, events)
    else -> throw YAMLException("unexpected $event")
  }

  private fun mapping(start: MappingStartEvent, events: Iterator<Event>): YAMLMapping {
    val pairs = mutableListOf<YAMLKeyValue>()
    var event = events.next()
    while (event !is MappingEndEvent) {
      val key: PsiElement? = if (event is ScalarEvent) YAMLPsiElementImpl(YAMLTokenTypes.SCALAR_KEY, range(event), emptyList()) else node(event, events)
      val keyText = if (event is ScalarEvent) event.value else key?.text ?: ""
      val value = node(events.next(), events)
      val keyEnd = key?.textRange?.endOffset ?: offset(event.endMark)
      val colon = text.indexOf(':', keyEnd).takeIf { it >= 0 && text.substring(keyEnd, it).isBlank() }?.plus(1) ?: keyEnd
      pairs += YAMLKeyValue(TextRange(offset(event.startMark), value?.textRange?.endOffset ?: colon), key, keyText, value)
      event = events.next()
    }
    return YAMLMapping(collectionRange(start, event, pairs), pairs)
  }

  private fun sequence(start: SequenceStartEvent, events: Iterator<Event>): YAMLSequence {
    val items = mutableListOf<YAMLSequenceItem>()
    var event = events.next()
    while (event !is SequenceEndEvent) {
      val value = node(event, events)
      val valueStart = offset(event.startMark)
      val beforeValue = text.substring(0, valueStart).trimEnd(' ', '\t')
      val itemStart = if (beforeValue.endsWith("-")) beforeValue.length - 1 else valueStart
      items += YAMLSequenceItem(TextRange(itemStart, value?.textRange?.endOffset ?: valueStart), value)
      event = events.next()
    }
    return YAMLSequence(collectionRange(start, event, items), items)
  }

  /** A flow collection ends at its closing bracket, a block one with its last child. */
  private fun collectionRange(start: CollectionStartEvent, end: Event, children: List<PsiElement>): TextRange {
    val startOffset = minOf(offset(start.startMark), children.firstOrNull()?.textRange?.startOffset ?: Int.MAX_VALUE)
    val endOffset = if (start.isFlow || children.isEmpty()) offset(end.endMark) else children.last().textRange.endOffset
    return TextRange(startOffset, endOffset)
  }
}
