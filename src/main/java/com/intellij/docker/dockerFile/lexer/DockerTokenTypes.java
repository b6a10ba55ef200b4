/*
 * Defines each type of the Dockerfile tree as one shared IElementType tied to the Dockerfile
 * language: first the composite node types the generated parser builds, then the leaf token types
 * DockerFileLexer emits. Types are compared by identity, as in the lexer's check of the last token
 * against ONBUILD, so each field is the single instance of its kind. The parser definition hands
 * each composite node to Factory.createElement, which picks its PSI class by element type.
 * Whitespace and bad characters use the platform's TokenType instead.
 */
package com.intellij.docker.dockerFile.lexer;

import com.intellij.docker.dockerFile.parser.impl.DockerFileAddOrCopyCommandImpl;
import com.intellij.docker.dockerFile.parser.impl.DockerFileAnyValueImpl;
import com.intellij.docker.dockerFile.parser.impl.DockerFileArgCommandImpl;
import com.intellij.docker.dockerFile.parser.impl.DockerFileArgDeclarationImpl;
import com.intellij.docker.dockerFile.parser.impl.DockerFileCmdCommandImpl;
import com.intellij.docker.dockerFile.parser.impl.DockerFileEntrypointCommandImpl;
import com.intellij.docker.dockerFile.parser.impl.DockerFileEnvCommandImpl;
import com.intellij.docker.dockerFile.parser.impl.DockerFileEnvRegularDeclarationImpl;
import com.intellij.docker.dockerFile.parser.impl.DockerFileEnvUnstructuredDeclarationImpl;
import com.intellij.docker.dockerFile.parser.impl.DockerFileEscapeCommandImpl;
import com.intellij.docker.dockerFile.parser.impl.DockerFileExposeCommandImpl;
import com.intellij.docker.dockerFile.parser.impl.DockerFileFileOrUrlImpl;
import com.intellij.docker.dockerFile.parser.impl.DockerFileFromCommandImpl;
import com.intellij.docker.dockerFile.parser.impl.DockerFileFromStageDeclarationImpl;
import com.intellij.docker.dockerFile.parser.impl.DockerFileHealthCheckCommandImpl;
import com.intellij.docker.dockerFile.parser.impl.DockerFileHeredocContentBlockImpl;
import com.intellij.docker.dockerFile.parser.impl.DockerFileHeredocImpl;
import com.intellij.docker.dockerFile.parser.impl.DockerFileHeredocStartImpl;
import com.intellij.docker.dockerFile.parser.impl.DockerFileLabelCommandImpl;
import com.intellij.docker.dockerFile.parser.impl.DockerFileLabelDefImpl;
import com.intellij.docker.dockerFile.parser.impl.DockerFileLabelKeyImpl;
import com.intellij.docker.dockerFile.parser.impl.DockerFileMaintainerCommandImpl;
import com.intellij.docker.dockerFile.parser.impl.DockerFileNameChainImpl;
import com.intellij.docker.dockerFile.parser.impl.DockerFileOnbuildCommandImpl;
import com.intellij.docker.dockerFile.parser.impl.DockerFileParametersInJsonFormImpl;
import com.intellij.docker.dockerFile.parser.impl.DockerFilePathSegmentImpl;
import com.intellij.docker.dockerFile.parser.impl.DockerFileRegularOptionImpl;
import com.intellij.docker.dockerFile.parser.impl.DockerFileRegularValueImpl;
import com.intellij.docker.dockerFile.parser.impl.DockerFileRunCommandImpl;
import com.intellij.docker.dockerFile.parser.impl.DockerFileShellCommandImpl;
import com.intellij.docker.dockerFile.parser.impl.DockerFileStopSignalCommandImpl;
import com.intellij.docker.dockerFile.parser.impl.DockerFileStringLiteralImpl;
import com.intellij.docker.dockerFile.parser.impl.DockerFileUserCommandImpl;
import com.intellij.docker.dockerFile.parser.impl.DockerFileVariableRefFullImpl;
import com.intellij.docker.dockerFile.parser.impl.DockerFileVariableRefPostProcessingImpl;
import com.intellij.docker.dockerFile.parser.impl.DockerFileVariableRefSimpleImpl;
import com.intellij.docker.dockerFile.parser.impl.DockerFileVolumeCommandImpl;
import com.intellij.docker.dockerFile.parser.impl.DockerFileWorkdirCommandImpl;
import com.intellij.docker.dockerFile.DockerFileLanguage;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

import java.util.Map;
import java.util.function.Function;

import static java.util.Map.entry;

/** The Dockerfile's element types (the parser's nodes) and token types (the lexer's tokens). */
public interface DockerTokenTypes {

  /**
   * Composite node types: the lexer never emits these, and each has exactly one entry in Factory's
   * map, so a node type added here without an entry there makes createElement fail.
   */
  IElementType ADD_OR_COPY_COMMAND = new IElementType("ADD_OR_COPY_COMMAND", DockerFileLanguage.INSTANCE);
  IElementType ANY_VALUE = new IElementType("ANY_VALUE", DockerFileLanguage.INSTANCE);
  IElementType ARG_COMMAND = new IElementType("ARG_COMMAND", DockerFileLanguage.INSTANCE);
  IElementType ARG_DECLARATION = new IElementType("ARG_DECLARATION", DockerFileLanguage.INSTANCE);
  /**
   * The node of a whole CMD instruction, not the CMD keyword token further down.
   */
  IElementType CMD_COMMAND = new IElementType("CMD_COMMAND", DockerFileLanguage.INSTANCE);
  IElementType ENTRYPOINT_COMMAND = new IElementType("ENTRYPOINT_COMMAND", DockerFileLanguage.INSTANCE);
  IElementType ENV_COMMAND = new IElementType("ENV_COMMAND", DockerFileLanguage.INSTANCE);
  IElementType ENV_REGULAR_DECLARATION = new IElementType("ENV_REGULAR_DECLARATION", DockerFileLanguage.INSTANCE);
  IElementType ENV_UNSTRUCTURED_DECLARATION = new IElementType("ENV_UNSTRUCTURED_DECLARATION", DockerFileLanguage.INSTANCE);
  IElementType ESCAPE_COMMAND = new IElementType("ESCAPE_COMMAND", DockerFileLanguage.INSTANCE);
  IElementType EXPOSE_COMMAND = new IElementType("EXPOSE_COMMAND", DockerFileLanguage.INSTANCE);
  IElementType FILE_OR_URL = new IElementType("FILE_OR_URL", DockerFileLanguage.INSTANCE);
  IElementType FROM_COMMAND = new IElementType("FROM_COMMAND", DockerFileLanguage.INSTANCE);
  IElementType FROM_STAGE_DECLARATION = new IElementType("FROM_STAGE_DECLARATION", DockerFileLanguage.INSTANCE);
  IElementType HEALTH_CHECK_COMMAND = new IElementType("HEALTH_CHECK_COMMAND", DockerFileLanguage.INSTANCE);
  IElementType HEREDOC = new IElementType("HEREDOC", DockerFileLanguage.INSTANCE);
  IElementType HEREDOC_CONTENT_BLOCK = new IElementType("HEREDOC_CONTENT_BLOCK", DockerFileLanguage.INSTANCE);
  IElementType HEREDOC_START = new IElementType("HEREDOC_START", DockerFileLanguage.INSTANCE);
  IElementType LABEL_COMMAND = new IElementType("LABEL_COMMAND", DockerFileLanguage.INSTANCE);
  IElementType LABEL_DEF = new IElementType("LABEL_DEF", DockerFileLanguage.INSTANCE);
  IElementType LABEL_KEY = new IElementType("LABEL_KEY", DockerFileLanguage.INSTANCE);
  IElementType MAINTAINER_COMMAND = new IElementType("MAINTAINER_COMMAND", DockerFileLanguage.INSTANCE);
  IElementType NAME_CHAIN = new IElementType("NAME_CHAIN", DockerFileLanguage.INSTANCE);
  IElementType ONBUILD_COMMAND = new IElementType("ONBUILD_COMMAND", DockerFileLanguage.INSTANCE);
  IElementType PARAMETERS_IN_JSON_FORM = new IElementType("PARAMETERS_IN_JSON_FORM", DockerFileLanguage.INSTANCE);
  IElementType PATH_SEGMENT = new IElementType("PATH_SEGMENT", DockerFileLanguage.INSTANCE);
  IElementType REGULAR_OPTION = new IElementType("REGULAR_OPTION", DockerFileLanguage.INSTANCE);
  IElementType REGULAR_VALUE = new IElementType("REGULAR_VALUE", DockerFileLanguage.INSTANCE);
  IElementType RUN_COMMAND = new IElementType("RUN_COMMAND", DockerFileLanguage.INSTANCE);
  IElementType SHELL_COMMAND = new IElementType("SHELL_COMMAND", DockerFileLanguage.INSTANCE);
  IElementType STOP_SIGNAL_COMMAND = new IElementType("STOP_SIGNAL_COMMAND", DockerFileLanguage.INSTANCE);
  IElementType STRING_LITERAL = new IElementType("STRING_LITERAL", DockerFileLanguage.INSTANCE);
  IElementType USER_COMMAND = new IElementType("USER_COMMAND", DockerFileLanguage.INSTANCE);
  IElementType VARIABLE_REF_FULL = new IElementType("VARIABLE_REF_FULL", DockerFileLanguage.INSTANCE);
  IElementType VARIABLE_REF_POST_PROCESSING = new IElementType("VARIABLE_REF_POST_PROCESSING", DockerFileLanguage.INSTANCE);
  IElementType VARIABLE_REF_SIMPLE = new IElementType("VARIABLE_REF_SIMPLE", DockerFileLanguage.INSTANCE);
  IElementType VOLUME_COMMAND = new IElementType("VOLUME_COMMAND", DockerFileLanguage.INSTANCE);
  IElementType WORKDIR_COMMAND = new IElementType("WORKDIR_COMMAND", DockerFileLanguage.INSTANCE);

  /**
   * Keyword tokens: the lexer builds its keyword table from toString(), which returns this debug
   * name, and matches it against the upper-cased word, so "from", "From" and "FROM" at the start
   * of a line all give FROM and each name here must stay the exact keyword text.
   */
  IElementType ADD = new IElementType("ADD", DockerFileLanguage.INSTANCE);
  IElementType ARG = new IElementType("ARG", DockerFileLanguage.INSTANCE);
  /**
   * Besides the line-start case, the word CMD later on a HEALTHCHECK line is also a keyword, so in
   * "HEALTHCHECK --interval=5s CMD curl" the CMD after the options is CMD, not an IDENTIFIER.
   */
  IElementType CMD = new IElementType("CMD", DockerFileLanguage.INSTANCE);
  IElementType COPY = new IElementType("COPY", DockerFileLanguage.INSTANCE);
  IElementType ENTRYPOINT = new IElementType("ENTRYPOINT", DockerFileLanguage.INSTANCE);
  IElementType ENV = new IElementType("ENV", DockerFileLanguage.INSTANCE);
  /**
   * Not in the keyword table: emitted for a whole "# escape=X" line while directives are still
   * allowed, that is before any instruction or plain comment; the first character of X becomes the
   * escape character, and an empty value keeps the current one.
   */
  IElementType ESCAPE = new IElementType("ESCAPE", DockerFileLanguage.INSTANCE);
  IElementType EXPOSE = new IElementType("EXPOSE", DockerFileLanguage.INSTANCE);
  IElementType FROM = new IElementType("FROM", DockerFileLanguage.INSTANCE);
  /**
   * After this token the lexer watches for a CMD word until a newline that is not part of a line
   * continuation.
   */
  IElementType HEALTHCHECK = new IElementType("HEALTHCHECK", DockerFileLanguage.INSTANCE);
  IElementType LABEL = new IElementType("LABEL", DockerFileLanguage.INSTANCE);
  IElementType MAINTAINER = new IElementType("MAINTAINER", DockerFileLanguage.INSTANCE);
  /**
   * The only token after which a keyword is still accepted, so "ONBUILD RUN make" lexes RUN as a
   * keyword instead of a bad character.
   */
  IElementType ONBUILD = new IElementType("ONBUILD", DockerFileLanguage.INSTANCE);
  IElementType RUN = new IElementType("RUN", DockerFileLanguage.INSTANCE);
  IElementType SHELL = new IElementType("SHELL", DockerFileLanguage.INSTANCE);
  IElementType STOPSIGNAL = new IElementType("STOPSIGNAL", DockerFileLanguage.INSTANCE);
  IElementType USER = new IElementType("USER", DockerFileLanguage.INSTANCE);
  IElementType VOLUME = new IElementType("VOLUME", DockerFileLanguage.INSTANCE);
  IElementType WORKDIR = new IElementType("WORKDIR", DockerFileLanguage.INSTANCE);
  /**
   * '=', ',', '.' and the bracket pairs below map one to one; this table is checked before the
   * operator string, so a bare '{' or '}' outside ${...} is also LCURLY or RCURLY.
   */
  IElementType ASSIGN = new IElementType("ASSIGN", DockerFileLanguage.INSTANCE);
  IElementType COMMA = new IElementType("COMMA", DockerFileLanguage.INSTANCE);
  /**
   * Two-character operators ":-", ":+", ":?", "&&", "||", "##" and "%%", tried before single
   * characters, so in "${NAME:-default}" the ":-" is one COMPOSITE_OPERATOR.
   */
  IElementType COMPOSITE_OPERATOR = new IElementType("COMPOSITE_OPERATOR", DockerFileLanguage.INSTANCE);
  /**
   * Always one character; the lexer follows it with LCURLY and the ${...} contents, with an
   * IDENTIFIER for $NAME, or with nothing, as for the first '$' of "$$".
   */
  IElementType DOLLAR = new IElementType("DOLLAR", DockerFileLanguage.INSTANCE);
  IElementType DOT = new IElementType("DOT", DockerFileLanguage.INSTANCE);
  /**
   * A run of letters, digits and '_' outside keyword position, AS and NONE included; digits count,
   * so "EXPOSE 8080/tcp" gives IDENTIFIER, OTHER_PUNCT, IDENTIFIER, while a non-keyword first word
   * of a line is a bad character.
   */
  IElementType IDENTIFIER = new IElementType("IDENTIFIER", DockerFileLanguage.INSTANCE);
  IElementType LBRACKET = new IElementType("LBRACKET", DockerFileLanguage.INSTANCE);
  IElementType RBRACKET = new IElementType("RBRACKET", DockerFileLanguage.INSTANCE);
  IElementType LPAREN = new IElementType("LPAREN", DockerFileLanguage.INSTANCE);
  IElementType RPAREN = new IElementType("RPAREN", DockerFileLanguage.INSTANCE);
  /**
   * A ${ whose line ends before a '}' gets no RCURLY.
   */
  IElementType LCURLY = new IElementType("LCURLY", DockerFileLanguage.INSTANCE);
  IElementType RCURLY = new IElementType("RCURLY", DockerFileLanguage.INSTANCE);
  /**
   * Any single character not mapped above and not in "-+?*%#!&|<>^", such as '/' or a lone ':';
   * also a quote character inside ${...} within a double-quoted string.
   */
  IElementType OTHER_PUNCT = new IElementType("OTHER_PUNCT", DockerFileLanguage.INSTANCE);
  /**
   * Emitted for the opening and the closing quote; a string cut off by the end of its line has
   * only the opening QUOTE.
   */
  IElementType QUOTE = new IElementType("QUOTE", DockerFileLanguage.INSTANCE);
  /**
   * One character of "-+?*%#!&|<>^" that starts no composite operator, e.g. each '-' of "--from",
   * each '<' of a "<<" with no valid name, and a '#' that follows other text on its line.
   */
  IElementType SIMPLE_OPERATOR = new IElementType("SIMPLE_OPERATOR", DockerFileLanguage.INSTANCE);
  /**
   * Text between quotes, split around each $NAME or ${...} in double quotes; an escape character
   * keeps the character after it in the part, so a backslash-escaped quote does not end the
   * string.
   */
  IElementType STRING_PART = new IElementType("STRING_PART", DockerFileLanguage.INSTANCE);
  /**
   * One token per body line, newline included, from the line after the instruction up to the end
   * marker line; with no end marker the body runs to the end of the text.
   */
  IElementType HEREDOC_CONTENT = new IElementType("HEREDOC_CONTENT", DockerFileLanguage.INSTANCE);
  /**
   * A body line equal to the heredoc's name, compared after removing leading tabs when the start
   * used "<<-"; the newline after it becomes whitespace.
   */
  IElementType HEREDOC_MARKER_END = new IElementType("HEREDOC_MARKER_END", DockerFileLanguage.INSTANCE);
  /**
   * The name with its quotes when quoted, so <<'EOF' gives HEREDOC_MARKER_TAG "<<" then this token
   * "'EOF'"; an empty name or an unclosed quote gives no heredoc.
   */
  IElementType HEREDOC_MARKER_START = new IElementType("HEREDOC_MARKER_START", DockerFileLanguage.INSTANCE);
  IElementType HEREDOC_MARKER_TAG = new IElementType("HEREDOC_MARKER_TAG", DockerFileLanguage.INSTANCE);
  /**
   * A line whose first non-blank character is '#', up to the line end, including directive lines
   * that do not set the escape character.
   */
  IElementType COMMENT = new IElementType("COMMENT", DockerFileLanguage.INSTANCE);

  /** Makes the PSI of a node from its element type. */
  final class Factory {
    /**
     * Map.ofEntries makes the map immutable and rejects a key listed twice with
     * IllegalArgumentException when Factory is first loaded.
     */
    private static final Map<IElementType, Function<ASTNode, PsiElement>> IMPLEMENTATIONS = Map.ofEntries(
      entry(ADD_OR_COPY_COMMAND, DockerFileAddOrCopyCommandImpl::new),
      entry(ANY_VALUE, DockerFileAnyValueImpl::new),
      entry(ARG_COMMAND, DockerFileArgCommandImpl::new),
      entry(ARG_DECLARATION, DockerFileArgDeclarationImpl::new),
      entry(CMD_COMMAND, DockerFileCmdCommandImpl::new),
      entry(ENTRYPOINT_COMMAND, DockerFileEntrypointCommandImpl::new),
      entry(ENV_COMMAND, DockerFileEnvCommandImpl::new),
      entry(ENV_REGULAR_DECLARATION, DockerFileEnvRegularDeclarationImpl::new),
      entry(ENV_UNSTRUCTURED_DECLARATION, DockerFileEnvUnstructuredDeclarationImpl::new),
      entry(ESCAPE_COMMAND, DockerFileEscapeCommandImpl::new),
      entry(EXPOSE_COMMAND, DockerFileExposeCommandImpl::new),
      entry(FILE_OR_URL, DockerFileFileOrUrlImpl::new),
      entry(FROM_COMMAND, DockerFileFromCommandImpl::new),
      entry(FROM_STAGE_DECLARATION, DockerFileFromStageDeclarationImpl::new),
      entry(HEALTH_CHECK_COMMAND, DockerFileHealthCheckCommandImpl::new),
      entry(HEREDOC, DockerFileHeredocImpl::new),
      entry(HEREDOC_CONTENT_BLOCK, DockerFileHeredocContentBlockImpl::new),
      entry(HEREDOC_START, DockerFileHeredocStartImpl::new),
      entry(LABEL_COMMAND, DockerFileLabelCommandImpl::new),
      entry(LABEL_DEF, DockerFileLabelDefImpl::new),
      entry(LABEL_KEY, DockerFileLabelKeyImpl::new),
      entry(MAINTAINER_COMMAND, DockerFileMaintainerCommandImpl::new),
      entry(NAME_CHAIN, DockerFileNameChainImpl::new),
      entry(ONBUILD_COMMAND, DockerFileOnbuildCommandImpl::new),
      entry(PARAMETERS_IN_JSON_FORM, DockerFileParametersInJsonFormImpl::new),
      entry(PATH_SEGMENT, DockerFilePathSegmentImpl::new),
      entry(REGULAR_OPTION, DockerFileRegularOptionImpl::new),
      entry(REGULAR_VALUE, DockerFileRegularValueImpl::new),
      entry(RUN_COMMAND, DockerFileRunCommandImpl::new),
      entry(SHELL_COMMAND, DockerFileShellCommandImpl::new),
      entry(STOP_SIGNAL_COMMAND, DockerFileStopSignalCommandImpl::new),
      entry(STRING_LITERAL, DockerFileStringLiteralImpl::new),
      entry(USER_COMMAND, DockerFileUserCommandImpl::new),
      entry(VARIABLE_REF_FULL, DockerFileVariableRefFullImpl::new),
      entry(VARIABLE_REF_POST_PROCESSING, DockerFileVariableRefPostProcessingImpl::new),
      entry(VARIABLE_REF_SIMPLE, DockerFileVariableRefSimpleImpl::new),
      entry(VOLUME_COMMAND, DockerFileVolumeCommandImpl::new),
      entry(WORKDIR_COMMAND, DockerFileWorkdirCommandImpl::new)

    );

    private Factory() {
    }

    /**
     * Reached for each composite node through the parser definition; the PSI class depends only on
     * the node's element type, never on its text.
     */
    public static PsiElement createElement(ASTNode node) {
      Function<ASTNode, PsiElement> implementation = IMPLEMENTATIONS.get(node.getElementType());
      // Without this check a missing entry would fail as a NullPointerException in apply; the
      // AssertionError names the unmapped type instead.
      if (implementation == null) throw new AssertionError("Unknown element type: " + node.getElementType());
      return implementation.apply(node);
    }
  }
}
