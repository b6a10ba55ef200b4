/*
 * Builds a Dockerfile syntax tree from the token stream in a PsiBuilder by recursive descent, with
 * one static method per grammar rule and the rule shown in the comment above it. parseLight wraps
 * root, which reads commands until none matches. command tries each instruction group in a fixed
 * order and hands commandRecover to exit_section_ for recovery. Every rule takes the builder b and
 * a depth l that grows by one per nested call; recursion_guard_ checks l before anything else.
 * Pinned rules return r || p, so once their leading token is consumed they keep a partial node and
 * report success even when later parts fail.
 */
package com.intellij.docker.dockerFile.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.LightPsiParser;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiBuilder.Marker;
import com.intellij.lang.PsiParser;
import com.intellij.psi.tree.IElementType;

import static com.intellij.docker.dockerFile.lexer.DockerTokenTypes.*;
import static com.intellij.docker.dockerFile.parser.DockerFileGeneratedParserUtil.*;

/**
 * Implements both entry points: parse returns the finished tree, while parseLight only fills the
 * builder for callers that take the tree from it themselves.
 */
@SuppressWarnings({"SimplifiableIfStatement", "UnusedAssignment"})
public class DockerFileGeneratedParser implements PsiParser, LightPsiParser {

  public ASTNode parse(IElementType t, PsiBuilder b) {
    // getTreeBuilt must follow parseLight, because only parseLight's exit_section_ closes the
    // outermost marker with type t.
    parseLight(t, b);
    return b.getTreeBuilt();
  }

  public void parseLight(IElementType t, PsiBuilder b) {
    boolean r;
    // The builder returned by adapt_builder_ replaces b, so every later helper call works on the
    // same adapted instance.
    b = adapt_builder_(t, b, this, null);
    // Depth 0 section around the whole input; root always returns true, and the pinned flag passed
    // at exit is true as well, so the root node is always closed with type t.
    Marker m = enter_section_(b, 0, _COLLAPSE_, null);
    r = parse_root_(t, b);
    exit_section_(b, 0, m, t, r, true, TRUE_CONDITION);
  }

  protected boolean parse_root_(IElementType t, PsiBuilder b) {
    // Depth starts at 0 here and root is entered at depth 1.
    return parse_root_(t, b, 0);
  }

  static boolean parse_root_(IElementType t, PsiBuilder b, int l) {
    return root(b, l + 1);
  }

  /* ********************************************************** */
  // ( ADD | COPY ) regularOption* (parametersInJsonForm | addOrCopyOptions)?
  public static boolean addOrCopyCommand(PsiBuilder b, int l) {
    // Every rule opens this way: a recursion_guard_ failure at depth l makes the rule fail without
    // touching the builder.
    if (!recursion_guard_(b, l, "addOrCopyCommand")) return false;
    // Fails fast, before any marker is opened, unless the next token is ADD or COPY; the string
    // names the element for the expected-token message.
    if (!nextTokenIs(b, "<add or copy command>", ADD, COPY)) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, ADD_OR_COPY_COMMAND, "<add or copy command>");
    r = addOrCopyCommand_0(b, l + 1);
    // Pin after the keyword: from here on the method returns true even if the options or sources
    // are malformed, so the ADD_OR_COPY_COMMAND node is kept.
    p = r; // pin = 1
    // addOrCopyCommand_1 and addOrCopyCommand_2 both always return true, so r only reflects
    // whether the keyword was consumed.
    r = r && report_error_(b, addOrCopyCommand_1(b, l + 1));
    // Writing p first makes the sources part run even when r is already false, so sources are
    // parsed after a broken option; for example, the tokens COPY, '-', '-', IDENTIFIER, then a
    // path read as one REGULAR_OPTION followed by the sources.
    r = p && addOrCopyCommand_2(b, l + 1) && r;
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  // ADD | COPY
  private static boolean addOrCopyCommand_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "addOrCopyCommand_0")) return false;
    boolean r;
    r = consumeToken(b, ADD);
    if (!r) r = consumeToken(b, COPY);
    return r;
  }

  // regularOption*
  private static boolean addOrCopyCommand_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "addOrCopyCommand_1")) return false;
    // c holds the position before each pass and is handed to empty_element_parsed_guard_, which
    // ends the loop when it returns false. The same loop shape is used by every * and + repetition
    // below.
    int c = current_position_(b);
    while (true) {
      if (!regularOption(b, l + 1)) break;
      if (!empty_element_parsed_guard_(b, "addOrCopyCommand_1", c)) break;
      c = current_position_(b);
    }
    return true;
  }

  // (parametersInJsonForm | addOrCopyOptions)?
  private static boolean addOrCopyCommand_2(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "addOrCopyCommand_2")) return false;
    // The alternative's result is ignored because the whole group is optional; a command with no
    // sources still succeeds here.
    addOrCopyCommand_2_0(b, l + 1);
    return true;
  }

  // parametersInJsonForm | addOrCopyOptions
  private static boolean addOrCopyCommand_2_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "addOrCopyCommand_2_0")) return false;
    boolean r;
    // JSON form is tried first and only starts on LBRACKET, so any other first token falls through
    // to addOrCopyOptions.
    r = parametersInJsonForm(b, l + 1);
    if (!r) r = addOrCopyOptions(b, l + 1);
    return r;
  }

  /* ********************************************************** */
  // fileOrUrl addOrCopyOptions? | heredocStart addOrCopyOptions? heredoc
  static boolean addOrCopyOptions(PsiBuilder b, int l) {
    // Right-recursive list: each fileOrUrl may be followed by another addOrCopyOptions. Each extra
    // source nests addOrCopyOptions, then addOrCopyOptions_0, then addOrCopyOptions_0_1, raising l
    // by 3, so four sources reach l + 9 before recursion_guard_ sees it.
    if (!recursion_guard_(b, l, "addOrCopyOptions")) return false;
    boolean r;
    // Plain section with no element type; no node of its own is left, only the FILE_OR_URL or
    // heredoc nodes created inside.
    Marker m = enter_section_(b);
    r = addOrCopyOptions_0(b, l + 1);
    if (!r) r = addOrCopyOptions_1(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  // fileOrUrl addOrCopyOptions?
  private static boolean addOrCopyOptions_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "addOrCopyOptions_0")) return false;
    boolean r;
    Marker m = enter_section_(b);
    r = fileOrUrl(b, l + 1);
    // The nested list runs only after a source was read, so at least one fileOrUrl is needed for
    // this branch.
    r = r && addOrCopyOptions_0_1(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  // addOrCopyOptions?
  private static boolean addOrCopyOptions_0_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "addOrCopyOptions_0_1")) return false;
    // Optional tail; an absent further source is not an error.
    addOrCopyOptions(b, l + 1);
    return true;
  }

  // heredocStart addOrCopyOptions? heredoc
  private static boolean addOrCopyOptions_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "addOrCopyOptions_1")) return false;
    boolean r;
    Marker m = enter_section_(b);
    // Heredoc branch: HEREDOC_MARKER_TAG and HEREDOC_MARKER_START, then optional further sources
    // such as a destination, then a required heredoc body of HEREDOC_CONTENT tokens.
    r = heredocStart(b, l + 1);
    r = r && addOrCopyOptions_1_1(b, l + 1);
    // A start marker without a following body makes the whole branch fail, so the heredoc start is
    // not kept on its own.
    r = r && heredoc(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  // addOrCopyOptions?
  private static boolean addOrCopyOptions_1_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "addOrCopyOptions_1_1")) return false;
    addOrCopyOptions(b, l + 1);
    return true;
  }

  /* ********************************************************** */
  // name | literal | parens | operator | punctuation
  static boolean almostAnything(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "almostAnything")) return false;
    // The token list is the union of the first tokens of the five alternatives, so any other token
    // is rejected without trying each branch.
    if (!nextTokenIs(b, "", COMMA, COMPOSITE_OPERATOR, DOLLAR,
      DOT, IDENTIFIER, LBRACKET, LPAREN,
      OTHER_PUNCT, QUOTE, RBRACKET,
      RPAREN, SIMPLE_OPERATOR)) return false;
    boolean r;
    // Order only matters where first sets overlap: IDENTIFIER and DOLLAR go to name, QUOTE to
    // literal, brackets and parentheses to parens, operators to operator, and COMMA, DOT and
    // OTHER_PUNCT to punctuation.
    r = name(b, l + 1);
    if (!r) r = literal(b, l + 1);
    if (!r) r = parens(b, l + 1);
    if (!r) r = operator(b, l + 1);
    if (!r) r = punctuation(b, l + 1);
    return r;
  }

  /* ********************************************************** */
  // LCURLY | RCURLY | almostAnything
  static boolean anyButAssign(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "anyButAssign")) return false;
    // Same set as almostAnything plus both curly braces; ASSIGN is the one value token left out,
    // so callers can treat '=' as a boundary.
    if (!nextTokenIs(b, "", COMMA, COMPOSITE_OPERATOR, DOLLAR,
      DOT, IDENTIFIER, LBRACKET, LCURLY,
      LPAREN, OTHER_PUNCT, QUOTE, RBRACKET,
      RCURLY, RPAREN, SIMPLE_OPERATOR)) return false;
    boolean r;
    // Braces are taken one by one here, so unbalanced braces are accepted as plain tokens.
    r = consumeToken(b, LCURLY);
    if (!r) r = consumeToken(b, RCURLY);
    if (!r) r = almostAnything(b, l + 1);
    return r;
  }

  /* ********************************************************** */
  // anyButAssign everything
  public static boolean anyValue(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "anyValue")) return false;
    // The value must start with a non-ASSIGN token; after that, everything takes any run of tokens
    // including ASSIGN. For ENV A b=c, anyValue takes b, then everything takes '=' and c.
    if (!nextTokenIs(b, "<any value>", COMMA, COMPOSITE_OPERATOR, DOLLAR,
      DOT, IDENTIFIER, LBRACKET, LCURLY,
      LPAREN, OTHER_PUNCT, QUOTE, RBRACKET,
      RCURLY, RPAREN, SIMPLE_OPERATOR)) return false;
    boolean r;
    Marker m = enter_section_(b, l, _NONE_, ANY_VALUE, "<any value>");
    r = anyButAssign(b, l + 1);
    r = r && everything(b, l + 1);
    // Not pinned: a failed value leaves no ANY_VALUE node, and the caller sees false.
    exit_section_(b, l, m, r, false, null);
    return r;
  }

  /* ********************************************************** */
  // ARG (argDeclaration)
  public static boolean argCommand(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "argCommand")) return false;
    // Fast rejection on any first token other than ARG.
    if (!nextTokenIs(b, ARG)) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, ARG_COMMAND, null);
    r = consumeToken(b, ARG);
    // Pinned on ARG, so ARG followed by something other than IDENTIFIER still yields an
    // ARG_COMMAND node and returns true.
    p = r; // pin = 1
    r = r && argDeclaration(b, l + 1);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  /* ********************************************************** */
  // IDENTIFIER (ASSIGN anyValue)?
  public static boolean argDeclaration(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "argDeclaration")) return false;
    // A bare IDENTIFIER is a complete declaration, since the assignment part is optional.
    if (!nextTokenIs(b, IDENTIFIER)) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, ARG_DECLARATION, null);
    r = consumeToken(b, IDENTIFIER);
    // Once the name is read the ARG_DECLARATION node is kept, whatever follows.
    p = r; // pin = 1
    r = r && argDeclaration_1(b, l + 1);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  // (ASSIGN anyValue)?
  private static boolean argDeclaration_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "argDeclaration_1")) return false;
    // The optional part's result is ignored; ARG NAME and ARG NAME=value both succeed here.
    argDeclaration_1_0(b, l + 1);
    return true;
  }

  // ASSIGN anyValue
  private static boolean argDeclaration_1_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "argDeclaration_1_0")) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_);
    r = consumeToken(b, ASSIGN);
    // Pin on '=': ARG NAME= with nothing usable after it keeps the assignment with a missing value
    // instead of backing out to the bare name. ARG NAME==x also lands here, because anyValue
    // cannot start with ASSIGN.
    p = r; // pin = 1
    r = r && anyValue(b, l + 1);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  /* ********************************************************** */
  // CMD (parametersInJsonForm | something)
  public static boolean cmdCommand(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "cmdCommand")) return false;
    // Fast rejection unless the next token is CMD.
    if (!nextTokenIs(b, CMD)) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, CMD_COMMAND, null);
    r = consumeToken(b, CMD);
    // Pinned on CMD, so the node is kept even when no argument follows.
    p = r; // pin = 1
    r = r && cmdCommand_1(b, l + 1);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  // parametersInJsonForm | something
  private static boolean cmdCommand_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "cmdCommand_1")) return false;
    boolean r;
    // parametersInJsonForm pins on LBRACKET. Any argument starting with '[' is therefore claimed
    // by the JSON form even if the rest is not a string list, and something is never tried for it.
    r = parametersInJsonForm(b, l + 1);
    if (!r) r = something(b, l + 1);
    return r;
  }

  /* ********************************************************** */
  // execOrShellGroup
  // | oneParameterGroup
  // | fileOrUrlGroup
  // | keyValueGroup
  // | fromCommand
  // | shellCommand
  // | healthCheckCommand
  // | onbuildCommand
  // | escapeCommand
  static boolean command(PsiBuilder b, int l) {
    // No fast token check here: each group checks its own keywords, and healthCheckCommand simply
    // fails to consume HEALTHCHECK on other tokens.
    if (!recursion_guard_(b, l, "command")) return false;
    boolean r;
    Marker m = enter_section_(b, l, _NONE_);
    // Alternatives are tried in order and each starts with a distinct keyword set, so at most one
    // of them can consume the current keyword.
    r = execOrShellGroup(b, l + 1);
    if (!r) r = oneParameterGroup(b, l + 1);
    if (!r) r = fileOrUrlGroup(b, l + 1);
    if (!r) r = keyValueGroup(b, l + 1);
    if (!r) r = fromCommand(b, l + 1);
    if (!r) r = shellCommand(b, l + 1);
    if (!r) r = healthCheckCommand(b, l + 1);
    if (!r) r = onbuildCommand(b, l + 1);
    if (!r) r = escapeCommand(b, l + 1);
    // commandRecover is passed as the recovery predicate, so after a failed or partial command,
    // tokens up to the next instruction keyword are absorbed before root tries the next command.
    exit_section_(b, l, m, r, false, DockerFileGeneratedParser::commandRecover);
    return r;
  }

  /* ********************************************************** */
  // !( CMD | ENTRYPOINT | RUN | EXPOSE | USER | MAINTAINER | STOPSIGNAL | VOLUME | ADD | COPY | WORKDIR | ENV | ARG | LABEL | FROM|SHELL|HEALTHCHECK|ONBUILD|ESCAPE)
  static boolean commandRecover(PsiBuilder b, int l) {
    // Predicate used by recovery: it succeeds while the next token is not an instruction keyword.
    if (!recursion_guard_(b, l, "commandRecover")) return false;
    boolean r;
    // _NOT_ section: the inner match is only a lookahead, and the keyword is left in place for the
    // next command.
    Marker m = enter_section_(b, l, _NOT_);
    r = !commandRecover_0(b, l + 1);
    exit_section_(b, l, m, r, false, null);
    return r;
  }

  // CMD | ENTRYPOINT | RUN | EXPOSE | USER | MAINTAINER | STOPSIGNAL | VOLUME | ADD | COPY | WORKDIR | ENV | ARG | LABEL | FROM|SHELL|HEALTHCHECK|ONBUILD|ESCAPE
  private static boolean commandRecover_0(PsiBuilder b, int l) {
    // The keywords here must match the first tokens of command's alternatives. An instruction
    // added to command but not listed here would be skipped over by recovery instead of stopping
    // it.
    if (!recursion_guard_(b, l, "commandRecover_0")) return false;
    boolean r;
    r = consumeToken(b, CMD);
    if (!r) r = consumeToken(b, ENTRYPOINT);
    if (!r) r = consumeToken(b, RUN);
    if (!r) r = consumeToken(b, EXPOSE);
    if (!r) r = consumeToken(b, USER);
    if (!r) r = consumeToken(b, MAINTAINER);
    if (!r) r = consumeToken(b, STOPSIGNAL);
    if (!r) r = consumeToken(b, VOLUME);
    if (!r) r = consumeToken(b, ADD);
    if (!r) r = consumeToken(b, COPY);
    if (!r) r = consumeToken(b, WORKDIR);
    if (!r) r = consumeToken(b, ENV);
    if (!r) r = consumeToken(b, ARG);
    if (!r) r = consumeToken(b, LABEL);
    if (!r) r = consumeToken(b, FROM);
    if (!r) r = consumeToken(b, SHELL);
    if (!r) r = consumeToken(b, HEALTHCHECK);
    if (!r) r = consumeToken(b, ONBUILD);
    if (!r) r = consumeToken(b, ESCAPE);
    return r;
  }

  /* ********************************************************** */
  // ENTRYPOINT (parametersInJsonForm | something)
  public static boolean entrypointCommand(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "entrypointCommand")) return false;
    // Same shape as cmdCommand, with the same JSON-first choice for the argument.
    if (!nextTokenIs(b, ENTRYPOINT)) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, ENTRYPOINT_COMMAND, null);
    r = consumeToken(b, ENTRYPOINT);
    p = r; // pin = 1
    // A following '[' always goes to the JSON form, as in cmdCommand_1.
    r = r && entrypointCommand_1(b, l + 1);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  // parametersInJsonForm | something
  private static boolean entrypointCommand_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "entrypointCommand_1")) return false;
    boolean r;
    r = parametersInJsonForm(b, l + 1);
    if (!r) r = something(b, l + 1);
    return r;
  }

  /* ********************************************************** */
  // ENV envDeclaration
  public static boolean envCommand(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "envCommand")) return false;
    // Fast rejection unless the next token is ENV.
    if (!nextTokenIs(b, ENV)) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, ENV_COMMAND, null);
    r = consumeToken(b, ENV);
    // Pinned on ENV, so ENV followed by anything else still yields an ENV_COMMAND node.
    p = r; // pin = 1
    r = r && envDeclaration(b, l + 1);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  /* ********************************************************** */
  // envRegularDeclaration+ | envUnstructuredDeclaration
  static boolean envDeclaration(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "envDeclaration")) return false;
    // Both forms start with IDENTIFIER, so any other first token fails at once.
    if (!nextTokenIs(b, IDENTIFIER)) return false;
    boolean r;
    Marker m = enter_section_(b);
    // The regular form is tried first. ENV A=x B=y gives two ENV_REGULAR_DECLARATION nodes. For
    // ENV A b the IDENTIFIER ASSIGN pair fails, that attempt leaves nothing behind, and the
    // unstructured form reads A and then anyValue.
    r = envDeclaration_0(b, l + 1);
    if (!r) r = envUnstructuredDeclaration(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  // envRegularDeclaration+
  private static boolean envDeclaration_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "envDeclaration_0")) return false;
    boolean r;
    Marker m = enter_section_(b);
    // The first declaration is required; the loop after it runs only when that one matched and
    // adds any further ones.
    r = envRegularDeclaration(b, l + 1);
    int c = current_position_(b);
    while (r) {
      if (!envRegularDeclaration(b, l + 1)) break;
      if (!empty_element_parsed_guard_(b, "envDeclaration_0", c)) break;
      c = current_position_(b);
    }
    exit_section_(b, m, null, r);
    return r;
  }

  /* ********************************************************** */
  // IDENTIFIER ASSIGN regularValue
  public static boolean envRegularDeclaration(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "envRegularDeclaration")) return false;
    if (!nextTokenIs(b, IDENTIFIER)) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, ENV_REGULAR_DECLARATION, null);
    // Both tokens are consumed as a pair. The node is pinned only after the ASSIGN, so a bare
    // identifier fails without a node and envDeclaration can fall back.
    r = consumeTokens(b, 2, IDENTIFIER, ASSIGN);
    p = r; // pin = 2
    // After the '=' a missing or invalid value still keeps the declaration, because p is already
    // true.
    r = r && regularValue(b, l + 1);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  /* ********************************************************** */
  // IDENTIFIER anyValue
  public static boolean envUnstructuredDeclaration(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "envUnstructuredDeclaration")) return false;
    if (!nextTokenIs(b, IDENTIFIER)) return false;
    boolean r;
    Marker m = enter_section_(b);
    // Not pinned: the ENV_UNSTRUCTURED_DECLARATION node is created only when both the identifier
    // and a value match.
    r = consumeToken(b, IDENTIFIER);
    r = r && anyValue(b, l + 1);
    exit_section_(b, m, ENV_UNSTRUCTURED_DECLARATION, r);
    return r;
  }

  /* ********************************************************** */
  // ESCAPE
  public static boolean escapeCommand(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "escapeCommand")) return false;
    // Fast rejection unless the next token is ESCAPE.
    if (!nextTokenIs(b, ESCAPE)) return false;
    boolean r;
    Marker m = enter_section_(b);
    // Only the ESCAPE token itself is consumed; anything after it is left to the next command or
    // to recovery.
    r = consumeToken(b, ESCAPE);
    exit_section_(b, m, ESCAPE_COMMAND, r);
    return r;
  }

  /* ********************************************************** */
  // (ASSIGN | anyButAssign)*
  static boolean everything(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "everything")) return false;
    // Zero or more tokens, so it always returns true; unlike anyButAssign it also takes ASSIGN.
    int c = current_position_(b);
    while (true) {
      if (!everything_0(b, l + 1)) break;
      if (!empty_element_parsed_guard_(b, "everything", c)) break;
      c = current_position_(b);
    }
    return true;
  }

  // ASSIGN | anyButAssign
  private static boolean everything_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "everything_0")) return false;
    boolean r;
    // ASSIGN is tried by type first, then the other value tokens.
    r = consumeToken(b, ASSIGN);
    if (!r) r = anyButAssign(b, l + 1);
    return r;
  }

  /* ********************************************************** */
  // cmdCommand | entrypointCommand | runCommand
  static boolean execOrShellGroup(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "execOrShellGroup")) return false;
    // Dispatch by keyword; only the alternative whose keyword is next can succeed.
    if (!nextTokenIs(b, "", CMD, ENTRYPOINT, RUN)) return false;
    boolean r;
    r = cmdCommand(b, l + 1);
    if (!r) r = entrypointCommand(b, l + 1);
    if (!r) r = runCommand(b, l + 1);
    return r;
  }

  /* ********************************************************** */
  // EXPOSE something
  public static boolean exposeCommand(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "exposeCommand")) return false;
    // Fast rejection unless the next token is EXPOSE.
    if (!nextTokenIs(b, EXPOSE)) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, EXPOSE_COMMAND, null);
    r = consumeToken(b, EXPOSE);
    p = r; // pin = 1
    // something needs at least one token, so a bare EXPOSE keeps its node through the pin but
    // reports a failed argument.
    r = r && something(b, l + 1);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  /* ********************************************************** */
  // pathSegment (<<notSkippedSpace>> pathSegment)*
  public static boolean fileOrUrl(PsiBuilder b, int l) {
    // No fast token check: the FILE_OR_URL section is opened on every call and closed unmatched
    // when pathSegment fails.
    if (!recursion_guard_(b, l, "fileOrUrl")) return false;
    boolean r;
    Marker m = enter_section_(b, l, _NONE_, FILE_OR_URL, "< file or url>");
    r = pathSegment(b, l + 1);
    // Further segments join the same FILE_OR_URL node only while notSkippedSpace succeeds before
    // them; otherwise the next segment starts a new node in the caller's loop.
    r = r && fileOrUrl_1(b, l + 1);
    exit_section_(b, l, m, r, false, null);
    return r;
  }

  // (<<notSkippedSpace>> pathSegment)*
  private static boolean fileOrUrl_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "fileOrUrl_1")) return false;
    int c = current_position_(b);
    while (true) {
      if (!fileOrUrl_1_0(b, l + 1)) break;
      if (!empty_element_parsed_guard_(b, "fileOrUrl_1", c)) break;
      c = current_position_(b);
    }
    return true;
  }

  // <<notSkippedSpace>> pathSegment
  private static boolean fileOrUrl_1_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "fileOrUrl_1_0")) return false;
    boolean r;
    Marker m = enter_section_(b);
    // The section rolls the pass back when notSkippedSpace succeeds but no pathSegment follows.
    r = notSkippedSpace(b, l + 1);
    r = r && pathSegment(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  /* ********************************************************** */
  // volumeCommand | addOrCopyCommand | workdirCommand
  static boolean fileOrUrlGroup(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "fileOrUrlGroup")) return false;
    // Fast rejection unless one of the four keywords is next; the order below matters only in that
    // each alternative checks its own keyword.
    if (!nextTokenIs(b, "", ADD, COPY, VOLUME, WORKDIR)) return false;
    boolean r;
    r = volumeCommand(b, l + 1);
    if (!r) r = addOrCopyCommand(b, l + 1);
    if (!r) r = workdirCommand(b, l + 1);
    return r;
  }

  /* ********************************************************** */
  // FROM regularOption* nameChain (( ':' | '@' | '/' ) nameChain)* fromStageDeclaration?
  public static boolean fromCommand(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "fromCommand")) return false;
    // Fast rejection unless the next token is FROM.
    if (!nextTokenIs(b, FROM)) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, FROM_COMMAND, null);
    r = consumeToken(b, FROM);
    // Pinned on FROM. For the tokens FROM, IDENTIFIER, ':', IDENTIFIER, 'AS', IDENTIFIER,
    // nameChain reads the image, fromCommand_3 reads ':' and the tag, and fromStageDeclaration
    // reads the stage name.
    p = r; // pin = 1
    r = r && report_error_(b, fromCommand_1(b, l + 1));
    // p is evaluated first, so the image name is still tried after a broken option, and the tag
    // and stage parts are still tried after a missing image name.
    r = p && report_error_(b, nameChain(b, l + 1)) && r;
    r = p && report_error_(b, fromCommand_3(b, l + 1)) && r;
    // The stage declaration is optional and always yields true here, so r reflects only the
    // earlier parts.
    r = p && fromCommand_4(b, l + 1) && r;
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  // regularOption*
  private static boolean fromCommand_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "fromCommand_1")) return false;
    int c = current_position_(b);
    while (true) {
      if (!regularOption(b, l + 1)) break;
      if (!empty_element_parsed_guard_(b, "fromCommand_1", c)) break;
      c = current_position_(b);
    }
    return true;
  }

  // (( ':' | '@' | '/' ) nameChain)*
  private static boolean fromCommand_3(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "fromCommand_3")) return false;
    // Repeats for each separator, so a path like registry '/' repo ':' tag takes two passes.
    int c = current_position_(b);
    while (true) {
      if (!fromCommand_3_0(b, l + 1)) break;
      if (!empty_element_parsed_guard_(b, "fromCommand_3", c)) break;
      c = current_position_(b);
    }
    return true;
  }

  // ( ':' | '@' | '/' ) nameChain
  private static boolean fromCommand_3_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "fromCommand_3_0")) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_);
    r = fromCommand_3_0_0(b, l + 1);
    // Pinned on the separator: a trailing ':' with no name after it is kept and reported, not left
    // for the next command.
    p = r; // pin = 1
    r = r && nameChain(b, l + 1);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  // ':' | '@' | '/'
  private static boolean fromCommand_3_0_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "fromCommand_3_0_0")) return false;
    boolean r;
    // Matched by token text rather than type, so any token whose text is exactly ':', '@' or '/'
    // qualifies.
    r = consumeToken(b, ":");
    if (!r) r = consumeToken(b, "@");
    if (!r) r = consumeToken(b, "/");
    return r;
  }

  // fromStageDeclaration?
  private static boolean fromCommand_4(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "fromCommand_4")) return false;
    // Result ignored because the stage part is optional.
    fromStageDeclaration(b, l + 1);
    return true;
  }

  /* ********************************************************** */
  // 'AS' IDENTIFIER
  public static boolean fromStageDeclaration(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "fromStageDeclaration")) return false;
    boolean r, p;
    // No fast check here, so the section opens even when the next token is not 'AS'; the element
    // name in the section labels the expected text.
    Marker m = enter_section_(b, l, _NONE_, FROM_STAGE_DECLARATION, "<from stage declaration>");
    r = consumeToken(b, "AS");
    // Pinned on 'AS', so AS without a stage name still yields a FROM_STAGE_DECLARATION node.
    p = r; // pin = 1
    r = r && consumeToken(b, IDENTIFIER);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  /* ********************************************************** */
  // HEALTHCHECK (NONE | (regularOption*cmdCommand)) {pin = 1 recoverWhile = commandRecover}
  public static boolean healthCheckCommand(PsiBuilder b, int l) {
    // Unlike the other commands there is no fast check on HEALTHCHECK, so this section is opened
    // whenever command reaches this alternative, and it fails when consumeToken does.
    if (!recursion_guard_(b, l, "healthCheckCommand")) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, HEALTH_CHECK_COMMAND, "<health check command>");
    r = consumeToken(b, HEALTHCHECK);
    p = r; // pin = 1
    r = r && healthCheckCommand_1(b, l + 1);
    // commandRecover is also attached here, so a broken HEALTHCHECK absorbs tokens up to the next
    // instruction keyword inside its own node.
    exit_section_(b, l, m, r, p, DockerFileGeneratedParser::commandRecover);
    return r || p;
  }

  // NONE | (regularOption*cmdCommand)
  private static boolean healthCheckCommand_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "healthCheckCommand_1")) return false;
    boolean r;
    Marker m = enter_section_(b);
    // 'NONE' is matched by text. Otherwise, for the tokens HEALTHCHECK, '-', '-', IDENTIFIER,
    // ASSIGN, value, CMD, the options become REGULAR_OPTION nodes followed by a nested
    // CMD_COMMAND.
    r = consumeToken(b, "NONE");
    if (!r) r = healthCheckCommand_1_1(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  // regularOption*cmdCommand
  private static boolean healthCheckCommand_1_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "healthCheckCommand_1_1")) return false;
    boolean r;
    Marker m = enter_section_(b);
    r = healthCheckCommand_1_1_0(b, l + 1);
    // A full cmdCommand must follow the options, CMD keyword included.
    r = r && cmdCommand(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  // regularOption*
  private static boolean healthCheckCommand_1_1_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "healthCheckCommand_1_1_0")) return false;
    int c = current_position_(b);
    while (true) {
      if (!regularOption(b, l + 1)) break;
      if (!empty_element_parsed_guard_(b, "healthCheckCommand_1_1_0", c)) break;
      c = current_position_(b);
    }
    return true;
  }

  /* ********************************************************** */
  // heredocContentBlock (HEREDOC_MARKER_END | <<eof>>)
  public static boolean heredoc(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "heredoc")) return false;
    // A body must start with HEREDOC_CONTENT; a body that is only an end marker is rejected here.
    if (!nextTokenIs(b, HEREDOC_CONTENT)) return false;
    boolean r;
    Marker m = enter_section_(b);
    r = heredocContentBlock(b, l + 1);
    r = r && heredoc_1(b, l + 1);
    // The HEREDOC node wraps both the content block and its terminator.
    exit_section_(b, m, HEREDOC, r);
    return r;
  }

  // HEREDOC_MARKER_END | <<eof>>
  private static boolean heredoc_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "heredoc_1")) return false;
    boolean r;
    Marker m = enter_section_(b);
    // The end marker is optional at the end of input: when eof succeeds instead, an unterminated
    // heredoc still forms a HEREDOC node.
    r = consumeToken(b, HEREDOC_MARKER_END);
    if (!r) r = eof(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  /* ********************************************************** */
  // HEREDOC_CONTENT+
  public static boolean heredocContentBlock(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "heredocContentBlock")) return false;
    // Fast rejection unless a content token is next.
    if (!nextTokenIs(b, HEREDOC_CONTENT)) return false;
    boolean r;
    Marker m = enter_section_(b);
    // One or more consecutive HEREDOC_CONTENT tokens are grouped into a single
    // HEREDOC_CONTENT_BLOCK node.
    r = consumeToken(b, HEREDOC_CONTENT);
    int c = current_position_(b);
    while (r) {
      if (!consumeToken(b, HEREDOC_CONTENT)) break;
      if (!empty_element_parsed_guard_(b, "heredocContentBlock", c)) break;
      c = current_position_(b);
    }
    exit_section_(b, m, HEREDOC_CONTENT_BLOCK, r);
    return r;
  }

  /* ********************************************************** */
  // HEREDOC_MARKER_TAG HEREDOC_MARKER_START
  public static boolean heredocStart(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "heredocStart")) return false;
    // Fast rejection unless a HEREDOC_MARKER_TAG is next.
    if (!nextTokenIs(b, HEREDOC_MARKER_TAG)) return false;
    boolean r;
    Marker m = enter_section_(b);
    // Pin index 0 means no pin: both tokens are required in this order for HEREDOC_START, and a
    // tag alone fails.
    r = consumeTokens(b, 0, HEREDOC_MARKER_TAG, HEREDOC_MARKER_START);
    exit_section_(b, m, HEREDOC_START, r);
    return r;
  }

  /* ********************************************************** */
  // envCommand | argCommand | labelCommand
  static boolean keyValueGroup(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "keyValueGroup")) return false;
    // Fast rejection unless ARG, ENV or LABEL is next.
    if (!nextTokenIs(b, "", ARG, ENV, LABEL)) return false;
    boolean r;
    r = envCommand(b, l + 1);
    if (!r) r = argCommand(b, l + 1);
    if (!r) r = labelCommand(b, l + 1);
    return r;
  }

  /* ********************************************************** */
  // LABEL labelDef+
  public static boolean labelCommand(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "labelCommand")) return false;
    // Fast rejection unless the next token is LABEL.
    if (!nextTokenIs(b, LABEL)) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, LABEL_COMMAND, null);
    r = consumeToken(b, LABEL);
    // Pinned on LABEL, so a LABEL with no valid pairs keeps its node.
    p = r; // pin = 1
    r = r && labelCommand_1(b, l + 1);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  // labelDef+
  private static boolean labelCommand_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "labelCommand_1")) return false;
    boolean r;
    Marker m = enter_section_(b);
    // At least one labelDef is required; for LABEL a=b c=d the loop adds a second LABEL_DEF, then
    // stops at the next token that cannot start a key.
    r = labelDef(b, l + 1);
    int c = current_position_(b);
    while (r) {
      if (!labelDef(b, l + 1)) break;
      if (!empty_element_parsed_guard_(b, "labelCommand_1", c)) break;
      c = current_position_(b);
    }
    exit_section_(b, m, null, r);
    return r;
  }

  /* ********************************************************** */
  // labelKey ASSIGN regularValue
  public static boolean labelDef(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "labelDef")) return false;
    // Keys start with DOLLAR, IDENTIFIER or QUOTE; other tokens end the labelDef loop at once.
    if (!nextTokenIs(b, "<label def>", DOLLAR, IDENTIFIER, QUOTE)) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, LABEL_DEF, "<label def>");
    r = labelKey(b, l + 1);
    r = r && consumeToken(b, ASSIGN);
    // Pin 2 counts labelKey as part 1 and ASSIGN as part 2. A key without '=' fails with no node,
    // which lets the labelDef loop end cleanly, while a key with '=' and no value is kept.
    p = r; // pin = 2
    r = r && regularValue(b, l + 1);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  /* ********************************************************** */
  // stringLiteral | nameChain
  public static boolean labelKey(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "labelKey")) return false;
    // Same first set as labelDef, checked again because labelKey is public and can be called
    // directly.
    if (!nextTokenIs(b, "<label key>", DOLLAR, IDENTIFIER, QUOTE)) return false;
    boolean r;
    Marker m = enter_section_(b, l, _NONE_, LABEL_KEY, "<label key>");
    // A quoted key is tried first, then a nameChain such as a DOT- or '-'-separated name like
    // com.example.version.
    r = stringLiteral(b, l + 1);
    if (!r) r = nameChain(b, l + 1);
    exit_section_(b, l, m, r, false, null);
    return r;
  }

  /* ********************************************************** */
  // stringLiteral
  static boolean literal(PsiBuilder b, int l) {
    // No recursion check of its own; the depth still grows by one and stringLiteral checks it.
    return stringLiteral(b, l + 1);
  }

  /* ********************************************************** */
  // MAINTAINER something
  public static boolean maintainerCommand(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "maintainerCommand")) return false;
    if (!nextTokenIs(b, MAINTAINER)) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, MAINTAINER_COMMAND, null);
    r = consumeToken(b, MAINTAINER);
    p = r; // pin = 1
    r = r && something(b, l + 1);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  /* ********************************************************** */
  // simpleName | variableRef
  static boolean name(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "name")) return false;
    // Fast rejection unless IDENTIFIER or DOLLAR is next.
    if (!nextTokenIs(b, "", DOLLAR, IDENTIFIER)) return false;
    boolean r;
    // IDENTIFIER goes to simpleName and DOLLAR to variableRef; the two first sets do not overlap.
    r = simpleName(b, l + 1);
    if (!r) r = variableRef(b, l + 1);
    return r;
  }

  /* ********************************************************** */
  // nameChainPiece (<<notSkippedSpace>> (nameChainSeparator <<notSkippedSpace>>)? nameChainPiece)*
  public static boolean nameChain(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "nameChain")) return false;
    // Fast rejection unless a name can start here.
    if (!nextTokenIs(b, "<name chain>", DOLLAR, IDENTIFIER)) return false;
    boolean r;
    Marker m = enter_section_(b, l, _NONE_, NAME_CHAIN, "<name chain>");
    // For a '.' b '-' c: piece a, then in each pass notSkippedSpace, an optional separator,
    // notSkippedSpace and the next piece, giving one NAME_CHAIN node covering all five tokens.
    r = nameChainPiece(b, l + 1);
    r = r && nameChain_1(b, l + 1);
    exit_section_(b, l, m, r, false, null);
    return r;
  }

  // (<<notSkippedSpace>> (nameChainSeparator <<notSkippedSpace>>)? nameChainPiece)*
  private static boolean nameChain_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "nameChain_1")) return false;
    int c = current_position_(b);
    while (true) {
      if (!nameChain_1_0(b, l + 1)) break;
      if (!empty_element_parsed_guard_(b, "nameChain_1", c)) break;
      c = current_position_(b);
    }
    return true;
  }

  // <<notSkippedSpace>> (nameChainSeparator <<notSkippedSpace>>)? nameChainPiece
  private static boolean nameChain_1_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "nameChain_1_0")) return false;
    boolean r;
    Marker m = enter_section_(b);
    r = notSkippedSpace(b, l + 1);
    // The separator is optional, so two pieces directly after one another, such as a variable
    // reference then an identifier, also chain when notSkippedSpace succeeds.
    r = r && nameChain_1_0_1(b, l + 1);
    // If no piece follows a separator, the section undoes the pass, so in a '.' the DOT is left
    // for the caller.
    r = r && nameChainPiece(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  // (nameChainSeparator <<notSkippedSpace>>)?
  private static boolean nameChain_1_0_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "nameChain_1_0_1")) return false;
    nameChain_1_0_1_0(b, l + 1);
    return true;
  }

  // nameChainSeparator <<notSkippedSpace>>
  private static boolean nameChain_1_0_1_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "nameChain_1_0_1_0")) return false;
    boolean r;
    Marker m = enter_section_(b);
    r = nameChainSeparator(b, l + 1);
    r = r && notSkippedSpace(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  /* ********************************************************** */
  // name
  static boolean nameChainPiece(PsiBuilder b, int l) {
    // No recursion check of its own; name performs it at the next depth.
    return name(b, l + 1);
  }

  /* ********************************************************** */
  // DOT | '-'
  static boolean nameChainSeparator(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "nameChainSeparator")) return false;
    boolean r;
    // DOT is matched by type and '-' by text.
    r = consumeToken(b, DOT);
    if (!r) r = consumeToken(b, "-");
    return r;
  }

  /* ********************************************************** */
  // ONBUILD command
  public static boolean onbuildCommand(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "onbuildCommand")) return false;
    // Fast rejection unless the next token is ONBUILD.
    if (!nextTokenIs(b, ONBUILD)) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, ONBUILD_COMMAND, null);
    r = consumeToken(b, ONBUILD);
    p = r; // pin = 1
    // Recurses into command, so ONBUILD followed by RUN nests a RUN_COMMAND, and command's
    // recovery runs inside the ONBUILD_COMMAND node. Repeated ONBUILD keywords nest further,
    // bounded only by recursion_guard_.
    r = r && command(b, l + 1);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  /* ********************************************************** */
  // exposeCommand | userCommand | maintainerCommand | stopSignalCommand
  static boolean oneParameterGroup(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "oneParameterGroup")) return false;
    // Fast rejection unless one of the four keywords is next; each alternative then checks its own
    // keyword.
    if (!nextTokenIs(b, "", EXPOSE, MAINTAINER, STOPSIGNAL, USER)) return false;
    boolean r;
    r = exposeCommand(b, l + 1);
    if (!r) r = userCommand(b, l + 1);
    if (!r) r = maintainerCommand(b, l + 1);
    if (!r) r = stopSignalCommand(b, l + 1);
    return r;
  }

  /* ********************************************************** */
  // COMPOSITE_OPERATOR | SIMPLE_OPERATOR
  static boolean operator(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "operator")) return false;
    // Fast rejection unless an operator token is next.
    if (!nextTokenIs(b, "", COMPOSITE_OPERATOR, SIMPLE_OPERATOR)) return false;
    boolean r;
    r = consumeToken(b, COMPOSITE_OPERATOR);
    if (!r) r = consumeToken(b, SIMPLE_OPERATOR);
    return r;
  }

  /* ********************************************************** */
  // LBRACKET (stringLiteral (COMMA stringLiteral)*)? RBRACKET
  public static boolean parametersInJsonForm(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "parametersInJsonForm")) return false;
    // Fast rejection unless '[' is next.
    if (!nextTokenIs(b, LBRACKET)) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, PARAMETERS_IN_JSON_FORM, null);
    r = consumeToken(b, LBRACKET);
    // Pinned on '[', so the result is true from here on; callers that offer another form after
    // this one never reach it once '[' is seen.
    p = r; // pin = 1
    // The list is optional, so '[' followed directly by ']' is an empty argument list.
    r = r && report_error_(b, parametersInJsonForm_1(b, l + 1));
    // RBRACKET is still checked after a broken list because p comes first.
    r = p && consumeToken(b, RBRACKET) && r;
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  // (stringLiteral (COMMA stringLiteral)*)?
  private static boolean parametersInJsonForm_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "parametersInJsonForm_1")) return false;
    // Result ignored: an empty list is valid.
    parametersInJsonForm_1_0(b, l + 1);
    return true;
  }

  // stringLiteral (COMMA stringLiteral)*
  private static boolean parametersInJsonForm_1_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "parametersInJsonForm_1_0")) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_);
    r = stringLiteral(b, l + 1);
    // Pinned after the first string. For the tokens '[', string, COMMA, string, ']' this gives two
    // STRING_LITERAL nodes inside one PARAMETERS_IN_JSON_FORM node.
    p = r; // pin = 1
    r = r && parametersInJsonForm_1_0_1(b, l + 1);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  // (COMMA stringLiteral)*
  private static boolean parametersInJsonForm_1_0_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "parametersInJsonForm_1_0_1")) return false;
    int c = current_position_(b);
    while (true) {
      if (!parametersInJsonForm_1_0_1_0(b, l + 1)) break;
      if (!empty_element_parsed_guard_(b, "parametersInJsonForm_1_0_1", c)) break;
      c = current_position_(b);
    }
    return true;
  }

  // COMMA stringLiteral
  private static boolean parametersInJsonForm_1_0_1_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "parametersInJsonForm_1_0_1_0")) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_);
    r = consumeToken(b, COMMA);
    // Each COMMA pins its own pass, so a trailing comma before ']' keeps the pass with a missing
    // string, and the loop goes on to the closing bracket.
    p = r; // pin = 1
    r = r && stringLiteral(b, l + 1);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  /* ********************************************************** */
  // ( LPAREN | RPAREN | LBRACKET | RBRACKET )
  static boolean parens(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "parens")) return false;
    // Fast rejection unless one of the four bracket tokens is next; the order below is irrelevant
    // because each branch takes a distinct type.
    if (!nextTokenIs(b, "", LBRACKET, LPAREN, RBRACKET, RPAREN)) return false;
    boolean r;
    r = consumeToken(b, LPAREN);
    if (!r) r = consumeToken(b, RPAREN);
    if (!r) r = consumeToken(b, LBRACKET);
    if (!r) r = consumeToken(b, RBRACKET);
    return r;
  }

  /* ********************************************************** */
  // (name | literal | SLASH | HYPHEN | COLON | DOT | QMARK | STAR | ASSIGN | PERC | AT | TILDA )
  public static boolean pathSegment(PsiBuilder b, int l) {
    // No fast check: the PATH_SEGMENT section opens on every call and is closed unmatched when
    // nothing below applies.
    if (!recursion_guard_(b, l, "pathSegment")) return false;
    boolean r;
    Marker m = enter_section_(b, l, _NONE_, PATH_SEGMENT, "<path segment>");
    // One name, literal or single symbol per segment. Symbols are matched by text, DOT and ASSIGN
    // by type. A path lexed as '/', app, '/', '*', DOT, txt gives six segments, joined into one
    // FILE_OR_URL when notSkippedSpace allows.
    r = name(b, l + 1);
    if (!r) r = literal(b, l + 1);
    if (!r) r = consumeToken(b, "/");
    if (!r) r = consumeToken(b, "-");
    if (!r) r = consumeToken(b, ":");
    if (!r) r = consumeToken(b, DOT);
    if (!r) r = consumeToken(b, "?");
    if (!r) r = consumeToken(b, "*");
    // ASSIGN is accepted inside a path, so a source like a=b stays within one path when the
    // segments chain.
    if (!r) r = consumeToken(b, ASSIGN);
    if (!r) r = consumeToken(b, "%");
    if (!r) r = consumeToken(b, "@");
    if (!r) r = consumeToken(b, "~");
    exit_section_(b, l, m, r, false, null);
    return r;
  }

  /* ********************************************************** */
  // (almostAnything | LCURLY | ASSIGN)*
  static boolean postProcessingArg(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "postProcessingArg")) return false;
    // Zero or more tokens, always true. RCURLY is not accepted, so the argument ends at the brace
    // that variableRefFull then consumes.
    int c = current_position_(b);
    while (true) {
      if (!postProcessingArg_0(b, l + 1)) break;
      if (!empty_element_parsed_guard_(b, "postProcessingArg", c)) break;
      c = current_position_(b);
    }
    return true;
  }

  // almostAnything | LCURLY | ASSIGN
  private static boolean postProcessingArg_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "postProcessingArg_0")) return false;
    boolean r;
    r = almostAnything(b, l + 1);
    // LCURLY and ASSIGN are added to almostAnything, so an opening brace or '=' inside the
    // argument does not stop it.
    if (!r) r = consumeToken(b, LCURLY);
    if (!r) r = consumeToken(b, ASSIGN);
    return r;
  }

  /* ********************************************************** */
  // ( COMMA | DOT | OTHER_PUNCT )
  static boolean punctuation(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "punctuation")) return false;
    // Fast rejection unless COMMA, DOT or OTHER_PUNCT is next.
    if (!nextTokenIs(b, "", COMMA, DOT, OTHER_PUNCT)) return false;
    boolean r;
    r = consumeToken(b, COMMA);
    if (!r) r = consumeToken(b, DOT);
    if (!r) r = consumeToken(b, OTHER_PUNCT);
    return r;
  }

  /* ********************************************************** */
  // HYPHEN HYPHEN IDENTIFIER (ASSIGN regularValue)? {pin=1}
  public static boolean regularOption(PsiBuilder b, int l) {
    // No fast check, so the REGULAR_OPTION section opens on every call; option loops rely on this
    // rule returning false when the first token is not '-'.
    if (!recursion_guard_(b, l, "regularOption")) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, REGULAR_OPTION, "<regular option>");
    r = consumeToken(b, "-");
    // Pinned after the first '-', so a lone '-' here yields a REGULAR_OPTION node and returns true
    // even if the second '-' or the name is missing.
    p = r; // pin = 1
    r = r && report_error_(b, consumeToken(b, "-"));
    // p comes first so the name is still read after a missing second '-'. For '-', '-',
    // IDENTIFIER, ASSIGN, value, all parts match, and the value becomes a REGULAR_VALUE node.
    r = p && report_error_(b, consumeToken(b, IDENTIFIER)) && r;
    r = p && regularOption_3(b, l + 1) && r;
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  // (ASSIGN regularValue)?
  private static boolean regularOption_3(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "regularOption_3")) return false;
    // The value part is optional, so '-', '-', IDENTIFIER is a flag-style option.
    regularOption_3_0(b, l + 1);
    return true;
  }

  // ASSIGN regularValue
  private static boolean regularOption_3_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "regularOption_3_0")) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_);
    r = consumeToken(b, ASSIGN);
    // Pinned on '=': an option with '=' but no value keeps the assignment rather than backing out.
    p = r; // pin = 1
    r = r && regularValue(b, l + 1);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  /* ********************************************************** */
  // anyButAssign (<<notSkippedSpace>> anyButAssign)*
  public static boolean regularValue(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "regularValue")) return false;
    // The first token may not be ASSIGN; it must be one of these value tokens.
    if (!nextTokenIs(b, "<regular value>", COMMA, COMPOSITE_OPERATOR, DOLLAR, DOT,
      IDENTIFIER, LBRACKET, LCURLY, LPAREN,
      OTHER_PUNCT, QUOTE, RBRACKET, RCURLY,
      RPAREN, SIMPLE_OPERATOR)) return false;
    boolean r;
    Marker m = enter_section_(b, l, _NONE_, REGULAR_VALUE, "<regular value>");
    // ASSIGN never continues a value, so in a=b=c the value is b and the second '=' is left to the
    // caller. In LABEL a=b c=d, if notSkippedSpace fails before c, the value b ends and the
    // labelDef loop starts on c.
    r = anyButAssign(b, l + 1);
    r = r && regularValue_1(b, l + 1);
    // Not pinned: a failed first token leaves no REGULAR_VALUE node.
    exit_section_(b, l, m, r, false, null);
    return r;
  }

  // (<<notSkippedSpace>> anyButAssign)*
  private static boolean regularValue_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "regularValue_1")) return false;
    int c = current_position_(b);
    while (true) {
      if (!regularValue_1_0(b, l + 1)) break;
      if (!empty_element_parsed_guard_(b, "regularValue_1", c)) break;
      c = current_position_(b);
    }
    return true;
  }

  // <<notSkippedSpace>> anyButAssign
  private static boolean regularValue_1_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "regularValue_1_0")) return false;
    boolean r;
    Marker m = enter_section_(b);
    // The section undoes the pass when notSkippedSpace succeeds but no value token follows.
    r = notSkippedSpace(b, l + 1);
    r = r && anyButAssign(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  /* ********************************************************** */
  // command*
  static boolean root(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "root")) return false;
    // Zero or more commands, so an empty input succeeds with no children; the loop stops at the
    // first position where command returns false.
    int c = current_position_(b);
    while (true) {
      if (!command(b, l + 1)) break;
      if (!empty_element_parsed_guard_(b, "root", c)) break;
      c = current_position_(b);
    }
    return true;
  }

  /* ********************************************************** */
  // RUN (parametersInJsonForm | runCommand_1_1)
  public static boolean runCommand(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "runCommand")) return false;
    // Fast rejection unless the next token is RUN.
    if (!nextTokenIs(b, RUN)) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, RUN_COMMAND, null);
    r = consumeToken(b, RUN);
    // Pinned on RUN, so a RUN with no valid argument keeps its node.
    p = r; // pin = 1
    r = r && runCommand_1(b, l + 1);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  // parametersInJsonForm | runCommand_1_1
  private static boolean runCommand_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "runCommand_1")) return false;
    boolean r;
    Marker m = enter_section_(b);
    // JSON form first; as with CMD, a leading '[' is claimed by it even when the rest is not a
    // string list.
    r = parametersInJsonForm(b, l + 1);
    if (!r) r = runCommand_1_1(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  // runCommand_1_1_0 runCommand_1_1_1
  private static boolean runCommand_1_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "runCommand_1_1")) return false;
    boolean r;
    Marker m = enter_section_(b);
    // Shell form: one or more token runs that may contain heredoc starts, then the bodies. For RUN
    // IDENTIFIER, tag, start, then content and end, something reads IDENTIFIER and the start, and
    // heredoc reads the body.
    r = runCommand_1_1_0(b, l + 1);
    r = r && runCommand_1_1_1(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  // somethingWithHeredocStart+
  private static boolean runCommand_1_1_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "runCommand_1_1_0")) return false;
    boolean r;
    Marker m = enter_section_(b);
    // At least one run is required; somethingWithHeredocStart is itself a + loop, so this outer
    // loop adds a pass only when the inner one stopped at a token that a fresh call accepts.
    r = somethingWithHeredocStart(b, l + 1);
    int c = current_position_(b);
    while (r) {
      if (!somethingWithHeredocStart(b, l + 1)) break;
      if (!empty_element_parsed_guard_(b, "runCommand_1_1_0", c)) break;
      c = current_position_(b);
    }
    exit_section_(b, m, null, r);
    return r;
  }

  // heredoc*
  private static boolean runCommand_1_1_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "runCommand_1_1_1")) return false;
    // Zero or more bodies, read in order, so two heredoc starts on the line can be followed by two
    // bodies.
    int c = current_position_(b);
    while (true) {
      if (!heredoc(b, l + 1)) break;
      if (!empty_element_parsed_guard_(b, "runCommand_1_1_1", c)) break;
      c = current_position_(b);
    }
    return true;
  }

  /* ********************************************************** */
  // SHELL parametersInJsonForm
  public static boolean shellCommand(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "shellCommand")) return false;
    // Fast rejection unless the next token is SHELL.
    if (!nextTokenIs(b, SHELL)) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, SHELL_COMMAND, null);
    r = consumeToken(b, SHELL);
    p = r; // pin = 1
    // Only the JSON form is accepted after SHELL; a plain word fails the argument, but the pin
    // keeps the SHELL_COMMAND node.
    r = r && parametersInJsonForm(b, l + 1);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  /* ********************************************************** */
  // IDENTIFIER
  static boolean simpleName(PsiBuilder b, int l) {
    // No recursion check; this consumes a single IDENTIFIER.
    return consumeToken(b, IDENTIFIER);
  }

  /* ********************************************************** */
  // (ASSIGN | anyButAssign)+
  static boolean something(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "something")) return false;
    // One or more value tokens, ASSIGN included; it stops at the first token not in this list,
    // such as an instruction keyword or a heredoc token.
    if (!nextTokenIs(b, "", ASSIGN, COMMA, COMPOSITE_OPERATOR, DOLLAR,
      DOT, IDENTIFIER, LBRACKET, LCURLY,
      LPAREN, OTHER_PUNCT, QUOTE, RBRACKET,
      RCURLY, RPAREN, SIMPLE_OPERATOR)) return false;
    boolean r;
    Marker m = enter_section_(b);
    // The first token is required, so callers with no argument get false; later tokens are added
    // by the loop.
    r = something_0(b, l + 1);
    int c = current_position_(b);
    while (r) {
      if (!something_0(b, l + 1)) break;
      if (!empty_element_parsed_guard_(b, "something", c)) break;
      c = current_position_(b);
    }
    exit_section_(b, m, null, r);
    return r;
  }

  // ASSIGN | anyButAssign
  private static boolean something_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "something_0")) return false;
    boolean r;
    // ASSIGN is tried by type first, then the other value tokens through anyButAssign.
    r = consumeToken(b, ASSIGN);
    if (!r) r = anyButAssign(b, l + 1);
    return r;
  }

  /* ********************************************************** */
  // (ASSIGN | anyButAssign | heredocStart)+
  static boolean somethingWithHeredocStart(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "somethingWithHeredocStart")) return false;
    // Same as something, plus HEREDOC_MARKER_TAG as a possible first token.
    if (!nextTokenIs(b, "", ASSIGN, COMMA, COMPOSITE_OPERATOR, DOLLAR,
      DOT, HEREDOC_MARKER_TAG, IDENTIFIER, LBRACKET,
      LCURLY, LPAREN, OTHER_PUNCT, QUOTE,
      RBRACKET, RCURLY, RPAREN, SIMPLE_OPERATOR)) return false;
    boolean r;
    Marker m = enter_section_(b);
    r = somethingWithHeredocStart_0(b, l + 1);
    int c = current_position_(b);
    while (r) {
      if (!somethingWithHeredocStart_0(b, l + 1)) break;
      if (!empty_element_parsed_guard_(b, "somethingWithHeredocStart", c)) break;
      c = current_position_(b);
    }
    exit_section_(b, m, null, r);
    return r;
  }

  // ASSIGN | anyButAssign | heredocStart
  private static boolean somethingWithHeredocStart_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "somethingWithHeredocStart_0")) return false;
    boolean r;
    r = consumeToken(b, ASSIGN);
    if (!r) r = anyButAssign(b, l + 1);
    // heredocStart is tried last; it needs both the tag and the start marker, so a tag alone stops
    // the run.
    if (!r) r = heredocStart(b, l + 1);
    return r;
  }

  /* ********************************************************** */
  // STOPSIGNAL something
  public static boolean stopSignalCommand(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "stopSignalCommand")) return false;
    // Fast rejection unless the next token is STOPSIGNAL.
    if (!nextTokenIs(b, STOPSIGNAL)) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, STOP_SIGNAL_COMMAND, null);
    r = consumeToken(b, STOPSIGNAL);
    p = r; // pin = 1
    // something needs at least one token; a bare STOPSIGNAL keeps its node through the pin with a
    // failed argument.
    r = r && something(b, l + 1);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  /* ********************************************************** */
  // QUOTE
  //   (
  //     STRING_PART
  //     | variableRef
  //   )*
  //   QUOTE?
  public static boolean stringLiteral(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "stringLiteral")) return false;
    // Fast rejection unless a QUOTE is next.
    if (!nextTokenIs(b, QUOTE)) return false;
    boolean r;
    Marker m = enter_section_(b);
    r = consumeToken(b, QUOTE);
    r = r && stringLiteral_1(b, l + 1);
    // The closing QUOTE is optional, so an unterminated string still forms STRING_LITERAL. For
    // QUOTE, STRING_PART, DOLLAR, IDENTIFIER, QUOTE the parts are the text, a variableRefSimple,
    // and the closing quote.
    r = r && stringLiteral_2(b, l + 1);
    exit_section_(b, m, STRING_LITERAL, r);
    return r;
  }

  // (
  // STRING_PART
  //   | variableRef
  // )*
  private static boolean stringLiteral_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "stringLiteral_1")) return false;
    int c = current_position_(b);
    while (true) {
      // Text parts and variable references may alternate in any order and number, including none,
      // as in an empty string.
      if (!stringLiteral_1_0(b, l + 1)) break;
      if (!empty_element_parsed_guard_(b, "stringLiteral_1", c)) break;
      c = current_position_(b);
    }
    return true;
  }

  // STRING_PART
  //   | variableRef
  private static boolean stringLiteral_1_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "stringLiteral_1_0")) return false;
    boolean r;
    r = consumeToken(b, STRING_PART);
    if (!r) r = variableRef(b, l + 1);
    return r;
  }

  // QUOTE?
  private static boolean stringLiteral_2(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "stringLiteral_2")) return false;
    // Result ignored because the closing quote is optional.
    consumeToken(b, QUOTE);
    return true;
  }

  /* ********************************************************** */
  // USER something
  public static boolean userCommand(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "userCommand")) return false;
    // Fast rejection unless the next token is USER.
    if (!nextTokenIs(b, USER)) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, USER_COMMAND, null);
    r = consumeToken(b, USER);
    p = r; // pin = 1
    // something needs at least one token; a bare USER keeps its node through the pin with a failed
    // argument.
    r = r && something(b, l + 1);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  /* ********************************************************** */
  // variableRefFull | variableRefSimple
  static boolean variableRef(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "variableRef")) return false;
    // Both forms start with DOLLAR, so anything else fails at once.
    if (!nextTokenIs(b, DOLLAR)) return false;
    boolean r;
    // The full form is tried first because it needs LCURLY after DOLLAR; DOLLAR then IDENTIFIER
    // fails it and falls to the simple form.
    r = variableRefFull(b, l + 1);
    if (!r) r = variableRefSimple(b, l + 1);
    return r;
  }

  /* ********************************************************** */
  // DOLLAR
  //   LCURLY
  //   IDENTIFIER?
  //   variableRefPostProcessing?
  //   RCURLY
  public static boolean variableRefFull(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "variableRefFull")) return false;
    if (!nextTokenIs(b, DOLLAR)) return false;
    boolean r;
    Marker m = enter_section_(b);
    // DOLLAR and LCURLY must both be present, and nothing is pinned. If the closing RCURLY is
    // missing the whole full form fails, and variableRefSimple then reads only the DOLLAR, leaving
    // the brace for the caller.
    r = consumeTokens(b, 0, DOLLAR, LCURLY);
    // The name is optional, so DOLLAR, LCURLY, RCURLY forms an empty VARIABLE_REF_FULL.
    r = r && variableRefFull_2(b, l + 1);
    r = r && variableRefFull_3(b, l + 1);
    r = r && consumeToken(b, RCURLY);
    exit_section_(b, m, VARIABLE_REF_FULL, r);
    return r;
  }

  // IDENTIFIER?
  private static boolean variableRefFull_2(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "variableRefFull_2")) return false;
    // Result ignored; the name may be absent.
    consumeToken(b, IDENTIFIER);
    return true;
  }

  // variableRefPostProcessing?
  private static boolean variableRefFull_3(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "variableRefFull_3")) return false;
    // Result ignored; post-processing is optional and, when present, stops before RCURLY.
    variableRefPostProcessing(b, l + 1);
    return true;
  }

  /* ********************************************************** */
  // (operator | punctuation) postProcessingArg
  public static boolean variableRefPostProcessing(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "variableRefPostProcessing")) return false;
    // Post-processing must start with an operator or punctuation token right after the name.
    if (!nextTokenIs(b, "<variable ref post processing>", COMMA, COMPOSITE_OPERATOR, DOT,
      OTHER_PUNCT, SIMPLE_OPERATOR)) return false;
    boolean r;
    Marker m = enter_section_(b, l, _NONE_, VARIABLE_REF_POST_PROCESSING, "<variable ref post processing>");
    // The leading token is required, then postProcessingArg takes zero or more tokens. For DOLLAR,
    // LCURLY, IDENTIFIER, COMMA, COMMA, RCURLY, the first COMMA starts post-processing,
    // postProcessingArg takes the second, and RCURLY closes the reference.
    r = variableRefPostProcessing_0(b, l + 1);
    r = r && postProcessingArg(b, l + 1);
    exit_section_(b, l, m, r, false, null);
    return r;
  }

  // operator | punctuation
  private static boolean variableRefPostProcessing_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "variableRefPostProcessing_0")) return false;
    boolean r;
    // operator and punctuation have disjoint first sets, so the order only fixes which check runs
    // first.
    r = operator(b, l + 1);
    if (!r) r = punctuation(b, l + 1);
    return r;
  }

  /* ********************************************************** */
  // DOLLAR IDENTIFIER?
  public static boolean variableRefSimple(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "variableRefSimple")) return false;
    // Fast rejection unless DOLLAR is next.
    if (!nextTokenIs(b, DOLLAR)) return false;
    boolean r;
    Marker m = enter_section_(b);
    r = consumeToken(b, DOLLAR);
    // The name is optional, so a lone DOLLAR still forms VARIABLE_REF_SIMPLE.
    r = r && variableRefSimple_1(b, l + 1);
    exit_section_(b, m, VARIABLE_REF_SIMPLE, r);
    return r;
  }

  // IDENTIFIER?
  private static boolean variableRefSimple_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "variableRefSimple_1")) return false;
    // Result ignored; a missing name is allowed.
    consumeToken(b, IDENTIFIER);
    return true;
  }

  /* ********************************************************** */
  // VOLUME volumeCommand_1
  public static boolean volumeCommand(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "volumeCommand")) return false;
    // Fast rejection unless the next token is VOLUME.
    if (!nextTokenIs(b, VOLUME)) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, VOLUME_COMMAND, null);
    r = consumeToken(b, VOLUME);
    // Pinned on VOLUME, so the node is kept even with no valid path.
    p = r; // pin = 1
    r = r && volumeCommand_1(b, l + 1);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  // parametersInJsonForm | volumeCommand_1_1
  private static boolean volumeCommand_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "volumeCommand_1")) return false;
    boolean r;
    Marker m = enter_section_(b);
    // JSON form first, pinned on '[', as in the other commands; otherwise one or more paths.
    r = parametersInJsonForm(b, l + 1);
    if (!r) r = volumeCommand_1_1(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  // (fileOrUrl)+
  private static boolean volumeCommand_1_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "volumeCommand_1_1")) return false;
    boolean r;
    Marker m = enter_section_(b);
    // At least one path is required. Each path becomes its own FILE_OR_URL node, and the loop
    // stops at the first token pathSegment rejects.
    r = fileOrUrl(b, l + 1);
    int c = current_position_(b);
    while (r) {
      if (!fileOrUrl(b, l + 1)) break;
      if (!empty_element_parsed_guard_(b, "volumeCommand_1_1", c)) break;
      c = current_position_(b);
    }
    exit_section_(b, m, null, r);
    return r;
  }

  /* ********************************************************** */
  // WORKDIR workdirCommand_1
  public static boolean workdirCommand(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "workdirCommand")) return false;
    // Fast rejection unless the next token is WORKDIR.
    if (!nextTokenIs(b, WORKDIR)) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, WORKDIR_COMMAND, null);
    r = consumeToken(b, WORKDIR);
    // Pinned on WORKDIR, so the node is kept even when no path follows.
    p = r; // pin = 1
    r = r && workdirCommand_1(b, l + 1);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  // (fileOrUrl)+
  private static boolean workdirCommand_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "workdirCommand_1")) return false;
    boolean r;
    Marker m = enter_section_(b);
    // Same path list as VOLUME but without a JSON form, so a '[' here is read as a path segment
    // only if pathSegment accepts it; several paths are accepted, one FILE_OR_URL each.
    r = fileOrUrl(b, l + 1);
    int c = current_position_(b);
    while (r) {
      if (!fileOrUrl(b, l + 1)) break;
      if (!empty_element_parsed_guard_(b, "workdirCommand_1", c)) break;
      c = current_position_(b);
    }
    exit_section_(b, m, null, r);
    return r;
  }

}
