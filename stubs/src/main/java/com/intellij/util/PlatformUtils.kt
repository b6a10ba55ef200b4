// Stand-in for the IDE's product checks (com.intellij.util.PlatformUtils): the product is named by the system property
// `idea.platform.prefix`; the launcher, the default, is none of the IDEs.
package com.intellij.util

object PlatformUtils {
  /**
   * Unset, this gives "Launcher"; the IDE's default prefix is "idea".
   */
  private val prefix: String get() = System.getProperty("idea.platform.prefix", "Launcher")
  @JvmStatic fun getPlatformPrefix(): String = prefix
  @JvmStatic fun isIntelliJ() = prefix != "Launcher"
  @JvmStatic fun isIdeaCommunity() = prefix == "Idea"
  @JvmStatic fun isIdeaUltimate() = prefix == "idea"
  @JvmStatic fun isCLion() = prefix == "CLion"
  @JvmStatic fun isAppCode() = prefix == "AppCode"
  @JvmStatic fun isDataGrip() = prefix == "DataGrip"
  @JvmStatic fun isDataSpell() = prefix == "DataSpell"
  @JvmStatic fun isGoIde() = prefix == "GoLand"
  @JvmStatic fun isIdeaEducational() = prefix == "IdeaEdu"
  @JvmStatic fun isPhpStorm() = prefix == "PhpStorm"
  @JvmStatic fun isPyCharmCommunity() = prefix == "PyCharmCore"
  @JvmStatic fun isPyCharmEducational() = prefix == "PyCharmEdu"
  @JvmStatic fun isPyCharm() = prefix.startsWith("Python") || prefix.startsWith("PyCharm")
  @JvmStatic fun isRubyMine() = prefix == "Ruby"
  @JvmStatic fun isWebStorm() = prefix == "WebStorm"
}
