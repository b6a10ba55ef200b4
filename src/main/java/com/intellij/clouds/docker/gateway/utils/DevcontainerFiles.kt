package com.intellij.clouds.docker.gateway.utils

import com.intellij.psi.PsiFile

/** Whether the file is a devcontainer.json: `devcontainer.json` (in `.devcontainer` or a folder of it) or `.devcontainer.json`. */
fun isDevcontainerFile(file: PsiFile): Boolean = file.name == "devcontainer.json" || file.name == ".devcontainer.json"
