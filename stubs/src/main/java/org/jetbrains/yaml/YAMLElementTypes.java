// Stands in for the YAML plug-in's element types: the inner nodes of the YAML tree.
package org.jetbrains.yaml;

import com.intellij.psi.tree.IElementType;

public interface YAMLElementTypes {
  /**
   * FILE is a plain element type in this stub, while the YAML plug-in makes it a file element type
   * (IFileElementType).
   */
  IElementType FILE = new IElementType("FILE", YAMLLanguage.INSTANCE);
  IElementType DOCUMENT = new IElementType("DOCUMENT", YAMLLanguage.INSTANCE);
  IElementType MAPPING = new IElementType("MAPPING", YAMLLanguage.INSTANCE);
  IElementType KEY_VALUE_PAIR = new IElementType("KEY_VALUE_PAIR", YAMLLanguage.INSTANCE);
  IElementType SEQUENCE = new IElementType("SEQUENCE", YAMLLanguage.INSTANCE);
  IElementType SEQUENCE_ITEM = new IElementType("SEQUENCE_ITEM", YAMLLanguage.INSTANCE);
  IElementType SCALAR_PLAIN_VALUE = new IElementType("SCALAR_PLAIN_VALUE", YAMLLanguage.INSTANCE);
  IElementType SCALAR_QUOTED_STRING = new IElementType("SCALAR_QUOTED_STRING", YAMLLanguage.INSTANCE);
  IElementType ALIAS = new IElementType("ALIAS", YAMLLanguage.INSTANCE);
  IElementType ERROR_ELEMENT = new IElementType("ERROR_ELEMENT", YAMLLanguage.INSTANCE);
}
