// Stand-in for the IDE platform's runtime of generated parsers: sections with pins, recovery and
// error reporting over a PsiBuilder, as generated parsers call them.
package com.intellij.lang.parser;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiBuilder.Marker;
import com.intellij.lang.PsiParser;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.WeakHashMap;

public class GeneratedParserUtilBase {
  public static final int _NONE_ = 0;
  /**
   * No method here reads this flag; the platform's exit_section_ uses it to drop a node that only
   * wraps a single child.
   */
  public static final int _COLLAPSE_ = 1;
  public static final int _AND_ = 8;
  public static final int _NOT_ = 16;

  private static final int MAX_RECURSION_LEVEL = 1000;

  public interface Parser {
    boolean parse(PsiBuilder builder, int level);
  }

  public static final Parser TRUE_CONDITION = (builder, level) -> true;

  private static final class Frame {
    final int modifiers;
    final IElementType elementType;
    final String name;
    final int position;
    final int expectedMark;
    LinkedHashSet<String> expectedBefore;
    int expectedAtBefore;

    Frame(int modifiers, IElementType elementType, String name, int position, int expectedMark) {
      this.modifiers = modifiers;
      this.elementType = elementType;
      this.name = name;
      this.position = position;
      this.expectedMark = expectedMark;
    }
  }

  /** What a parse run knows beyond the builder: its open sections and what was expected where. */
  private static final class ErrorState {
    final Deque<Frame> frames = new ArrayDeque<>();
    LinkedHashSet<String> expected = new LinkedHashSet<>();
    int expectedAt = -1;
    int reportedAt = -1;
  }

  private static final Map<PsiBuilder, ErrorState> STATES = Collections.synchronizedMap(new WeakHashMap<>());

  private static ErrorState state(PsiBuilder builder) {
    return STATES.computeIfAbsent(builder, b -> new ErrorState());
  }

  /**
   * Root, parser and extendsSets are ignored, and the given builder comes back with a fresh state;
   * the platform's version wraps the builder in its own, which carries the error state and the
   * extends sets.
   */
  public static PsiBuilder adapt_builder_(IElementType root, PsiBuilder builder, PsiParser parser, TokenSet[] extendsSets) {
    STATES.put(builder, new ErrorState());
    return builder;
  }

  public static boolean recursion_guard_(PsiBuilder builder, int level, String funcName) {
    if (level <= MAX_RECURSION_LEVEL) return true;
    builder.error("Maximum recursion level (" + MAX_RECURSION_LEVEL + ") reached in '" + funcName + "'");
    return false;
  }

  public static int current_position_(PsiBuilder builder) {
    return builder.rawTokenIndex();
  }

  public static boolean empty_element_parsed_guard_(PsiBuilder builder, String funcName, int position) {
    if (position != current_position_(builder)) return true;
    builder.error("Empty element parsed in '" + funcName + "' at offset " + builder.getCurrentOffset());
    return false;
  }

  public static boolean eof(PsiBuilder builder, int level) {
    return builder.eof();
  }

  private static void addExpected(PsiBuilder builder, String what) {
    ErrorState state = state(builder);
    int offset = builder.getCurrentOffset();
    if (state.expectedAt != offset) {
      state.expectedAt = offset;
      state.expected = new LinkedHashSet<>();
    }
    state.expected.add(what);
  }

  public static boolean nextTokenIs(PsiBuilder builder, IElementType type) {
    if (builder.getTokenType() == type) return true;
    addExpected(builder, type.toString());
    return false;
  }

  public static boolean nextTokenIs(PsiBuilder builder, String frameName, IElementType... types) {
    IElementType current = builder.getTokenType();
    for (IElementType type : types) {
      if (type == current) return true;
    }
    if (!frameName.isEmpty()) addExpected(builder, frameName);
    else for (IElementType type : types) addExpected(builder, type.toString());
    return false;
  }

  public static boolean consumeToken(PsiBuilder builder, IElementType type) {
    if (!nextTokenIs(builder, type)) return false;
    builder.advanceLexer();
    return true;
  }

  /** Matches the current token by its text, in any case, whatever its type. */
  public static boolean consumeToken(PsiBuilder builder, String text) {
    String current = builder.getTokenText();
    if (current != null && current.equalsIgnoreCase(text)) {
      builder.advanceLexer();
      return true;
    }
    addExpected(builder, "'" + text + "'");
    return false;
  }

  /** Consumes the tokens in order; a failure past the pin is reported and still counts as a match. */
  public static boolean consumeTokens(PsiBuilder builder, int pin, IElementType... tokens) {
    for (int i = 0; i < tokens.length; i++) {
      if (!consumeToken(builder, tokens[i])) {
        if (pin > 0 && i >= pin) {
          report_error_(builder, false);
          return true;
        }
        return false;
      }
    }
    return true;
  }

  public static boolean report_error_(PsiBuilder builder, boolean result) {
    if (!result) {
      ErrorState state = state(builder);
      int offset = builder.getCurrentOffset();
      if (state.reportedAt != offset) {
        state.reportedAt = offset;
        builder.error(errorMessage(builder, state));
      }
    }
    return true;
  }

  private static String errorMessage(PsiBuilder builder, ErrorState state) {
    String got = builder.eof() ? "end of file" : "'" + builder.getTokenText() + "'";
    if (state.expectedAt != builder.getCurrentOffset() || state.expected.isEmpty()) return "unexpected " + got;
    return String.join(", ", state.expected) + " expected, got " + got;
  }

  public static Marker enter_section_(PsiBuilder builder) {
    return builder.mark();
  }

  public static void exit_section_(PsiBuilder builder, Marker marker, IElementType elementType, boolean result) {
    if (!result) marker.rollbackTo();
    else if (elementType != null) marker.done(elementType);
    else marker.drop();
  }

  public static Marker enter_section_(PsiBuilder builder, int level, int modifiers, String frameName) {
    return enter_section_(builder, level, modifiers, null, frameName);
  }

  public static Marker enter_section_(PsiBuilder builder, int level, int modifiers) {
    return enter_section_(builder, level, modifiers, null, null);
  }

  public static Marker enter_section_(PsiBuilder builder, int level, int modifiers, IElementType elementType, String frameName) {
    ErrorState state = state(builder);
    int mark = state.expectedAt == builder.getCurrentOffset() ? state.expected.size() : 0;
    Frame frame = new Frame(modifiers, elementType, frameName, builder.rawTokenIndex(), mark);
    if ((modifiers & (_AND_ | _NOT_)) != 0) {
      // A predicate expects nothing: what it tries is forgotten on exit.
      frame.expectedBefore = new LinkedHashSet<>(state.expected);
      frame.expectedAtBefore = state.expectedAt;
    }
    state.frames.push(frame);
    return builder.mark();
  }

  public static void exit_section_(PsiBuilder builder, int level, Marker marker, boolean result, boolean pinned, Parser recoverWhile) {
    exit_section_(builder, level, marker, null, result, pinned, recoverWhile);
  }

  /**
   * Ends a section: a match (or a pinned part match, reported as an error) becomes a node of the type
   * given here or on entering, anything else is rolled back. After a match, with a recovery predicate, the
   * tokens it accepts are first skipped into an error element (inside the section's node, if there is one).
   */
  public static void exit_section_(PsiBuilder builder, int level, Marker marker, IElementType elementType,
                                   boolean result, boolean pinned, Parser recoverWhile) {
    ErrorState state = state(builder);
    Frame frame = state.frames.pop();
    if ((frame.modifiers & (_AND_ | _NOT_)) != 0) {
      marker.rollbackTo();
      state.expected = frame.expectedBefore;
      state.expectedAt = frame.expectedAtBefore;
      return;
    }
    if (!result && !pinned) {
      if (frame.name != null && frame.position == builder.rawTokenIndex() && state.expectedAt == builder.getCurrentOffset()) {
        LinkedHashSet<String> kept = new LinkedHashSet<>(state.expected.stream().limit(frame.expectedMark).toList());
        kept.add(frame.name);
        state.expected = kept;
      }
      marker.rollbackTo();
      return;
    }
    if (!result) report_error_(builder, false);
    recover(builder, level, state, recoverWhile);
    IElementType type = elementType != null ? elementType : frame.elementType;
    if (type != null) marker.done(type);
    else marker.drop();
  }

  private static void recover(PsiBuilder builder, int level, ErrorState state, Parser recoverWhile) {
    if (recoverWhile == null) return;
    Marker skipped = null;
    String message = null;
    while (!builder.eof() && recoverWhile.parse(builder, level)) {
      if (skipped == null) {
        message = errorMessage(builder, state);
        state.reportedAt = builder.getCurrentOffset();
        skipped = builder.mark();
      }
      builder.advanceLexer();
    }
    if (skipped != null) skipped.error(message);
  }
}
