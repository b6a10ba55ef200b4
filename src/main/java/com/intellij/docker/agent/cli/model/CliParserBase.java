package com.intellij.docker.agent.cli.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.UnrecognizedOptionException;

/**
 * Parses a docker-style options line onto a target object. Subclasses declare the options with
 * their handlers; each handler turns the values of its option into calls on the target.
 */
public abstract class CliParserBase<CMD> {

  protected abstract List<OptionHandler<CMD>> createAllHandlers();

  /**
   * Parses the options and hands the values of every option that is present to its handler, in the
   * order of the handlers. An unknown option is a {@link ParseException}; so is a word that belongs
   * to no option when {@code rejectArguments} is set (otherwise such words are skipped).
   */
  protected void doParse(CMD cmd, String[] args, boolean rejectArguments) throws ParseException {
    // The same handlers build the Options and drive the dispatch below, so hasOption sees the very
    // Option objects that were registered.
    final List<OptionHandler<CMD>> handlers = createAllHandlers();
    final Options options = new Options();
    for (OptionHandler<CMD> handler : handlers) {
      options.addOption(handler.getOption());
    }
    final CommandLine line;
    try {
      // A null args array is parsed as no arguments.
      line = new DefaultParser().parse(options, args == null ? new String[0] : args);
    }
    catch (NullPointerException e) {
      // the parser fails this way on "--flag=value" for an option that takes no value
      throw new ParseException("An option that takes no value was given one: " + String.join(" ", args));
    }
    // Only the first stray word is reported.
    if (rejectArguments && !line.getArgList().isEmpty()) {
      final String argument = line.getArgList().get(0);
      throw new UnrecognizedOptionException("Unexpected argument: " + argument, argument);
    }
    // Values are applied in handler order, not command-line order. With the build parser, "-m 1g
    // -c 512" applies cpu-shares before memory.
    for (OptionHandler<CMD> handler : handlers) {
      if (line.hasOption(handler.getOption())) {
        handler.handle(cmd, line.getOptionValues(handler.getOption()));
      }
    }
  }

  protected static Option.Builder builder13() {
    return Option.builder();
  }

  protected static Option.Builder builder13(String shortName) {
    return Option.builder(shortName);
  }

  /**
   * A value that its option does not accept, or an option that can't be applied.
   */
  public static class IllegalOptionException extends RuntimeException {
    public IllegalOptionException(Option option, String value) {
      super(message(option, value));
    }

    public IllegalOptionException(Option option, String value, Throwable cause) {
      super(message(option, value), cause);
    }

    public IllegalOptionException(String message) {
      super(message);
    }

    private static String message(Option option, String value) {
      return "Illegal value '" + value + "' of option " + nameOf(option);
    }
  }

  /** "--long" when the option has a long name, "-s" otherwise. */
  static String nameOf(Option option) {
    return option.getLongOpt() != null ? "--" + option.getLongOpt() : "-" + option.getOpt();
  }

  public abstract static class OptionHandler<CMD> {
    private final Option myOption;
    private CMD myCmd;

    protected OptionHandler(Option option) {
      myOption = option;
    }

    public Option getOption() {
      return myOption;
    }

    protected CMD getCmd() {
      return myCmd;
    }

    /** The option's values in command-line order; null for an option given without a value. */
    final void handle(CMD cmd, String[] values) {
      // The target is held only while one option is handled and is cleared even if the handler
      // throws. So getCmd is null outside handle, and one handler must not serve two targets at
      // the same time.
      myCmd = cmd;
      try {
        handleValues(values);
      }
      finally {
        myCmd = null;
      }
    }

    protected abstract void handleValues(String[] values);
  }

  /** Takes all the values of its option at once. */
  public abstract static class ListHandler<CMD> extends OptionHandler<CMD> {
    protected ListHandler(Option option) {
      super(option);
    }

    @Override
    protected final void handleValues(String[] values) {
      handleValueList(values);
    }

    protected abstract void handleValueList(String[] values);
  }

  /** Takes the values of its option one by one; for a repeated option the last one is applied last. */
  public abstract static class SingleValueHandler<CMD> extends OptionHandler<CMD> {
    protected SingleValueHandler(Option option) {
      super(option);
    }

    @Override
    protected final void handleValues(String[] values) {
      // An option with an optional argument given bare has no values. A single-value handler
      // cannot accept that.
      if (values == null) {
        throw new IllegalOptionException(getOption(), "<no value>");
      }
      for (String value : values) {
        handleEachValue(value);
      }
    }

    protected abstract void handleEachValue(String value);
  }

  public static class EachValueHandler<CMD> extends SingleValueHandler<CMD> {
    private final BiConsumer<? super CMD, String> mySetter;

    public EachValueHandler(Option option, BiConsumer<? super CMD, String> setter) {
      super(option);
      mySetter = setter;
    }

    @Override
    protected void handleEachValue(String value) {
      mySetter.accept(getCmd(), value);
    }
  }

  /** Parses each value with the given function; a value that does not parse is an illegal option. */
  public abstract static class ParsedValueHandler<CMD, T> extends SingleValueHandler<CMD> {
    private final BiConsumer<? super CMD, T> mySetter;

    protected ParsedValueHandler(Option option, BiConsumer<? super CMD, T> setter) {
      super(option);
      mySetter = setter;
    }

    protected abstract T parse(String value);

    @Override
    protected void handleEachValue(String value) {
      final T parsed;
      try {
        // The value is trimmed before parsing, but the error message keeps the value as written.
        parsed = parse(value.trim());
      }
      catch (IllegalArgumentException e) {
        throw new IllegalOptionException(getOption(), value, e);
      }
      mySetter.accept(getCmd(), parsed);
    }
  }

  public static class IntegerOptionHandler<CMD> extends ParsedValueHandler<CMD, Integer> {
    public IntegerOptionHandler(Option option, BiConsumer<? super CMD, Integer> setter) {
      super(option, setter);
    }

    @Override
    protected Integer parse(String value) {
      return Integer.valueOf(value);
    }
  }

  public static class LongOptionHandler<CMD> extends ParsedValueHandler<CMD, Long> {
    public LongOptionHandler(Option option, BiConsumer<? super CMD, Long> setter) {
      super(option, setter);
    }

    @Override
    protected Long parse(String value) {
      return Long.valueOf(value);
    }
  }

  public static class DoubleOptionHandler<CMD> extends ParsedValueHandler<CMD, Double> {
    public DoubleOptionHandler(Option option, BiConsumer<? super CMD, Double> setter) {
      super(option, setter);
    }

    @Override
    protected Double parse(String value) {
      return Double.valueOf(value);
    }
  }

  /**
   * A size in bytes: a number with an optional unit b, k, m, g, t or p (powers of 1024, case and a
   * trailing "b" ignored), such as "512m" or "1.5g"; "-1" stands for unlimited.
   */
  public static class MemoryOptionHandler<CMD> extends ParsedValueHandler<CMD, Long> {
    /**
     * Surrounding spaces were already trimmed. A space between the number and the unit is allowed
     * ("10 m"). No sign is allowed, so "-1" is handled apart.
     */
    private static final Pattern MEMORY = Pattern.compile("(\\d+(?:\\.\\d+)?)\\s*([kmgtp]?)b?", Pattern.CASE_INSENSITIVE);

    public MemoryOptionHandler(Option option, BiConsumer<? super CMD, Long> setter) {
      super(option, setter);
    }

    @Override
    protected Long parse(String value) {
      if (value.equals("-1")) return -1L;
      final Matcher matcher = MEMORY.matcher(value);
      if (!matcher.matches()) throw new IllegalArgumentException("Not a size: " + value);
      // The index of the unit letter in "bkmgtp" is the power of 1024. No unit, or a bare "b",
      // counts as bytes. For example, "1.5g" gives 1.5 × 1024³ = 1610612736.
      final int power = "bkmgtp".indexOf(matcher.group(2).isEmpty() ? 'b' : Character.toLowerCase(matcher.group(2).charAt(0)));
      // The cast drops any fraction: "1.5b" gives 1 and "0.5k" gives 512. A result too large for a
      // long becomes Long.MAX_VALUE.
      return (long)(Double.parseDouble(matcher.group(1)) * Math.pow(1024, power));
    }
  }

  /**
   * A duration in the notation of the docker CLI: numbers with the units ns, us, ms, s, m or h, such
   * as "30s" or "1m30s", given to the setter in nanoseconds.
   */
  public static class DurationHandler<CMD> extends ParsedValueHandler<CMD, Long> {
    private static final Pattern PART = Pattern.compile("(\\d+(?:\\.\\d+)?)(ns|us|µs|ms|s|m|h)");
    private static final Map<String, Double> UNITS = Map.of("ns", 1d, "us", 1e3, "µs", 1e3, "ms", 1e6, "s", 1e9, "m", 60e9, "h", 3600e9);

    public DurationHandler(Option option, BiConsumer<? super CMD, Long> setter) {
      super(option, setter);
    }

    @Override
    protected Long parse(String value) {
      final Matcher matcher = PART.matcher(value);
      double nanos = 0;
      int end = 0;
      // Parts must follow each other with no gap, starting at index 0. For example, "1m30s" gives
      // 60e9 + 30e9 = 90000000000 ns. In "1ms", the alternation tries "ms" before "m".
      while (matcher.find() && matcher.start() == end) {
        nanos += Double.parseDouble(matcher.group(1)) * UNITS.get(matcher.group(2));
        end = matcher.end();
      }
      // The empty string, a leading sign, or text left over such as "1m x" all fail here.
      if (end == 0 || end != value.length()) throw new IllegalArgumentException("Not a duration: " + value);
      return (long)nanos;
    }
  }

  /**
   * A flag: given alone it is true, "=true" or "=false" set it explicitly (case ignored); any other
   * value is an illegal option.
   */
  public abstract static class BooleanOptionHandler<CMD> extends OptionHandler<CMD> {
    protected BooleanOptionHandler(Option option) {
      super(option);
    }

    @Override
    protected final void handleValues(String[] values) {
      // For a repeated flag the last value wins. A bare flag has no value and counts as true.
      final String value = values == null || values.length == 0 ? null : values[values.length - 1];
      if (value == null || value.equalsIgnoreCase("true")) {
        handleBoolean(true);
      }
      else if (value.equalsIgnoreCase("false")) {
        handleBoolean(false);
      }
      else {
        throw new IllegalOptionException(getOption(), value);
      }
    }

    protected abstract void handleBoolean(boolean value);
  }

  public static class BooleanOptionHandlerImpl<CMD> extends BooleanOptionHandler<CMD> {
    private final BiConsumer<? super CMD, Boolean> mySetter;

    public BooleanOptionHandlerImpl(Option option, BiConsumer<? super CMD, Boolean> setter) {
      super(option);
      mySetter = setter;
    }

    @Override
    protected void handleBoolean(boolean value) {
      mySetter.accept(getCmd(), value);
    }
  }

  public static class StringListHandler<CMD> extends ListHandler<CMD> {
    private final BiConsumer<? super CMD, List<String>> mySetter;

    public StringListHandler(Option option, BiConsumer<? super CMD, List<String>> setter) {
      super(option);
      mySetter = setter;
    }

    @Override
    protected void handleValueList(String[] values) {
      // The setter receives a fixed-size view over the values array, so it must not add to or
      // remove from the list.
      mySetter.accept(getCmd(), Arrays.asList(values));
    }
  }

  /** Every value is a comma-separated list; the setter gets all the items of all values. */
  public static class CommaSeparatedListHandler<CMD> extends ListHandler<CMD> {
    private final BiConsumer<? super CMD, List<String>> mySetter;

    public CommaSeparatedListHandler(Option option, BiConsumer<? super CMD, List<String>> setter) {
      super(option);
      mySetter = setter;
    }

    @Override
    protected void handleValueList(String[] values) {
      final List<String> items = new ArrayList<>();
      for (String value : values) {
        // Empty items are dropped and the rest are trimmed: " a,,b " gives [a, b].
        for (String item : value.split(",")) {
          if (!item.isBlank()) items.add(item.trim());
        }
      }
      mySetter.accept(getCmd(), items);
    }
  }

  /** Maps every value through the parser; the setter gets all of them as one array. */
  public static class MappedListHandler<CMD, T> extends ListHandler<CMD> {
    private final Class<T> myClass;
    private final Function<String, T> myParser;
    private final BiConsumer<? super CMD, T[]> mySetter;

    public MappedListHandler(Option option, Class<T> aClass, Function<String, T> parser, BiConsumer<? super CMD, T[]> setter) {
      super(option);
      myClass = aClass;
      myParser = parser;
      mySetter = setter;
    }

    @Override
    protected void handleValueList(String[] values) {
      // The array has the runtime class, so the setter gets a real T[]. An exception from the
      // parser propagates as it is and is not wrapped as an illegal option.
      @SuppressWarnings("unchecked") final T[] result = (T[])java.lang.reflect.Array.newInstance(myClass, values.length);
      for (int i = 0; i < values.length; i++) {
        result[i] = myParser.apply(values[i]);
      }
      mySetter.accept(getCmd(), result);
    }
  }

  /**
   * "name=value" values (a name alone has the empty value), in command-line order; a later value of
   * a name wins.
   */
  public abstract static class LabelListHandler<CMD> extends ListHandler<CMD> {
    protected LabelListHandler(Option option) {
      super(option);
    }

    @Override
    protected void handleValueList(String[] values) {
      final Map<String, String> labels = new LinkedHashMap<>();
      for (String value : values) {
        final int eq = value.indexOf('=');
        // A value with no name, such as "=x", is rejected. Only the first '=' splits, so "a=b=c"
        // sets a to "b=c".
        if (eq == 0) throw new IllegalOptionException(getOption(), value);
        if (eq < 0) labels.put(value, "");
        else labels.put(value.substring(0, eq), value.substring(eq + 1));
      }
      apply(getCmd(), labels);
    }

    protected abstract void apply(CMD cmd, Map<String, String> labels);
  }

  /** Adds the labels to those the target already has. */
  public static class LabelListHandlerImpl<CMD> extends LabelListHandler<CMD> {
    private final Function<? super CMD, Map<String, String>> myGetter;
    private final BiConsumer<? super CMD, Map<String, String>> mySetter;

    public LabelListHandlerImpl(Option option,
                                Function<? super CMD, Map<String, String>> getter,
                                BiConsumer<? super CMD, Map<String, String>> setter) {
      super(option);
      myGetter = getter;
      mySetter = setter;
    }

    @Override
    protected void apply(CMD cmd, Map<String, String> labels) {
      final Map<String, String> existing = myGetter.apply(cmd);
      // The existing map is copied and never changed. A new label replaces an existing one with
      // the same name.
      final Map<String, String> result = existing == null ? new LinkedHashMap<>() : new LinkedHashMap<>(existing);
      result.putAll(labels);
      mySetter.accept(cmd, result);
    }
  }
}
