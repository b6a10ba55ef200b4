// Stand-in for an installed thin client (com.intellij.remoteDev.downloader.FrontendInstallation): its folder.
package com.intellij.remoteDev.downloader

import java.nio.file.Path

class FrontendInstallation(val installationHome: Path)
