package com.intellij.docker.compose.cli

/** The values of `docker compose build --progress`. */
enum class ProgressFlag { auto, tty, plain, json, quiet }
