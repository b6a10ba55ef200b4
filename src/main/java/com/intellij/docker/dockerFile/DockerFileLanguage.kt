/*
 * Declares the single Dockerfile language shared by its file type, parser and PSI file.
 */
package com.intellij.docker.dockerFile

import com.intellij.lang.Language

object DockerFileLanguage : Language("Dockerfile")
