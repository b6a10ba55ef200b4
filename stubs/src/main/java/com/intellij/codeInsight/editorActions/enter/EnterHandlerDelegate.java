// Stand-in for the IDE platform's Enter key extension point: a delegate may edit the document before
// the plain Enter handling, and say whether that handling still runs.
package com.intellij.codeInsight.editorActions.enter;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.actionSystem.EditorActionHandler;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiFile;

public interface EnterHandlerDelegate {
  enum Result { Default, Continue, Stop }

  Result preprocessEnter(PsiFile file, Editor editor, Ref<Integer> caretOffset, Ref<Integer> caretAdvance,
                         DataContext dataContext, EditorActionHandler originalHandler);
}
