package com.intellij.docker.agent.cli.model;

import com.intellij.docker.agent.util.ParametersListParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.ParseException;
import org.jetbrains.annotations.NotNull;

/**
 * The options of a validated command line, each with its values in the order they were given, printed
 * back in one form: every option by its long name when it has one, one "--name value" per value, and
 * values quoted where the shell would split them.
 */
public class NormalizedCommandLine {
  /**
   * Insertion order keeps options in the order each was first registered, so all values of one
   * option print together even when the command line interleaved them with other options.
   */
  private final Map<Option, List<String>> myValues = new LinkedHashMap<>();
  /**
   * The mark covers the whole option, so every value it has, including ones registered earlier,
   * prints with "=".
   */
  private final Set<Option> myNameEqualsValue = new HashSet<>();

  /** A null value registers a flag given without a value. */
  public void registerOneValue(Option option, String value) {
    // Every call appends, so a repeated option collects all its values in order and never replaces
    // an earlier one.
    myValues.computeIfAbsent(option, o -> new ArrayList<>()).add(value);
  }

  public void registerMany(Option option, String[] values) {
    myValues.computeIfAbsent(option, o -> new ArrayList<>()).addAll(Arrays.asList(values));
  }

  /** The values of this option are printed as "--name=value", which keeps an empty value with its option. */
  public void forceNameEqualsValueFormat(Option option) {
    myNameEqualsValue.add(option);
  }

  /** One text per option, holding all its values, e.g. "--env A=1 --env B=2". */
  public List<String> groupByOptions() {
    final List<String> result = new ArrayList<>();
    myValues.forEach((option, values) -> {
      final List<String> parts = new ArrayList<>();
      for (String value : values) {
        final String name = CliParserBase.nameOf(option);
        // A null value prints only the name, even for an option marked for the "--name=value"
        // form.
        if (value == null) parts.add(name);
        else if (myNameEqualsValue.contains(option)) parts.add(name + "=" + quote(value));
        else parts.add(name + " " + quote(value));
      }
      // An option registered with an empty array adds an empty string here.
      result.add(String.join(" ", parts));
    });
    return result;
  }

  @Override
  public String toString() {
    return String.join(" ", groupByOptions());
  }

  private static String quote(String value) {
    // An empty value is quoted too, so it still prints as a word. Example: a b becomes "a b", and
    // say "hi" becomes "say \"hi\"".
    if (!value.isEmpty() && value.chars().noneMatch(c -> Character.isWhitespace(c) || c == '"')) return value;
    return "\"" + value.replace("\"", "\\\"") + "\"";
  }

  /** The options of [optionsLine] as [parser] reads them; words that belong to no option are refused. */
  static NormalizedCommandLine parse(CliParserBase<NormalizedCommandLine> parser, String[] optionsLine) throws ParseException {
    final NormalizedCommandLine cmd = new NormalizedCommandLine();
    parser.doParse(cmd, optionsLine, true);
    return cmd;
  }

  public interface CliValidator {
    @NotNull
    NormalizedCommandLine tryValidateCliOptions(String @NotNull [] optionsLine) throws ParseException;

    @NotNull
    default NormalizedCommandLine tryValidateCliOptions(@NotNull String optionsLine) throws ParseException {
      // The text is split into words first; both forms are then checked the same way.
      return tryValidateCliOptions(ParametersListParser.INSTANCE.parseToArray(optionsLine));
    }

    List<CliParserBase.OptionHandler<NormalizedCommandLine>> getHandlers();
  }

  public static class SingleValuePrinter extends CliParserBase.SingleValueHandler<NormalizedCommandLine> {
    public SingleValuePrinter(Option option) {
      super(option);
    }

    @Override
    protected void handleEachValue(String value) {
      getCmd().registerOneValue(getOption(), value);
    }
  }

  public static class StringListPrinter extends CliParserBase.StringListHandler<NormalizedCommandLine> {
    public StringListPrinter(Option option) {
      this(option, false);
    }

    /** With {@code nameEqualsValue} the values are printed as "--name=value". */
    public StringListPrinter(Option option, boolean nameEqualsValue) {
      super(option, (cmd, values) -> {
        cmd.registerMany(option, values.toArray(String[]::new));
        // This marks the option itself, not only the values added by this call.
        if (nameEqualsValue) cmd.forceNameEqualsValueFormat(option);
      });
    }
  }

  public static class MappedListPrinter extends CliParserBase.MappedListHandler<NormalizedCommandLine, String> {
    public MappedListPrinter(Option option) {
      // The mapping returns each value unchanged, so values are recorded exactly as given.
      super(option, String.class, value -> value, (cmd, values) -> cmd.registerMany(option, values));
    }
  }

  public static class LabelListPrinter extends CliParserBase.LabelListHandler<NormalizedCommandLine> {
    public LabelListPrinter(Option option) {
      super(option);
    }

    @Override
    protected void apply(NormalizedCommandLine cmd, Map<String, String> labels) {
      // Each label becomes one value "name=value", in the iteration order of the map.
      labels.forEach((name, value) -> cmd.registerOneValue(getOption(), name + "=" + value));
    }
  }

  public static class BooleanValuePrinter extends CliParserBase.BooleanOptionHandler<NormalizedCommandLine> {
    public BooleanValuePrinter(Option option) {
      super(option);
    }

    /** True is the bare flag, false is "=false". */
    @Override
    protected void handleBoolean(boolean value) {
      // True records no value, so the flag prints bare; false must carry its value, so it is
      // printed as "--name=false".
      getCmd().registerOneValue(getOption(), value ? null : "false");
      if (!value) getCmd().forceNameEqualsValueFormat(getOption());
    }
  }

  public static class IntegerValuePrinter extends CliParserBase.IntegerOptionHandler<NormalizedCommandLine> {
    public IntegerValuePrinter(Option option) {
      super(option, (cmd, value) -> cmd.registerOneValue(option, String.valueOf(value)));
    }
  }

  public static class LongValuePrinter extends CliParserBase.LongOptionHandler<NormalizedCommandLine> {
    public LongValuePrinter(Option option) {
      super(option, (cmd, value) -> cmd.registerOneValue(option, String.valueOf(value)));
    }
  }

  public static class DoubleValuePrinter extends CliParserBase.DoubleOptionHandler<NormalizedCommandLine> {
    public DoubleValuePrinter(Option option) {
      super(option, (cmd, value) -> cmd.registerOneValue(option, String.valueOf(value)));
    }
  }

  /** Checks the size and prints it as it was written. */
  public static class MemoryOptionPrinter extends CliParserBase.MemoryOptionHandler<NormalizedCommandLine> {
    public MemoryOptionPrinter(Option option) {
      // Nothing is recorded here; handleEachValue records the text as written instead of the
      // parsed size.
      super(option, (cmd, value) -> { });
    }

    @Override
    protected void handleEachValue(String value) {
      // The base handling runs first, so a value it rejects by throwing is never registered.
      super.handleEachValue(value);
      // Trimming keeps surrounding whitespace from forcing the value into quotes.
      getCmd().registerOneValue(getOption(), value.trim());
    }
  }

  /** Checks the duration and prints it as it was written. */
  public static class DurationPrinter extends CliParserBase.DurationHandler<NormalizedCommandLine> {
    public DurationPrinter(Option option) {
      super(option, (cmd, value) -> { });
    }

    @Override
    protected void handleEachValue(String value) {
      super.handleEachValue(value);
      getCmd().registerOneValue(getOption(), value.trim());
    }
  }
}
