// Stands in for the IDE's icon set: the icons the project names, as blank 16x16 placeholders that
// print their name.
package com.intellij.icons

import java.awt.Component
import java.awt.Graphics
import javax.swing.Icon

object AllIcons {
  private class Placeholder(private val name: String) : Icon {
    /**
     * This draws nothing, where an IDE icon paints its image at x, y.
     */
    override fun paintIcon(c: Component?, g: Graphics?, x: Int, y: Int) {}
    override fun getIconWidth(): Int = 16
    override fun getIconHeight(): Int = 16
    override fun toString(): String = name
  }

  object Actions {
    @JvmField val Restart: Icon = Placeholder("Actions.Restart")
    @JvmField val Refresh: Icon = Placeholder("Actions.Refresh")
    @JvmField val StopRefresh: Icon = Placeholder("Actions.StopRefresh")
    @JvmField val Execute: Icon = Placeholder("Actions.Execute")
    @JvmField val Suspend: Icon = Placeholder("Actions.Suspend")
    @JvmField val Help: Icon = Placeholder("Actions.Help")
    @JvmField val More: Icon = Placeholder("Actions.More")
  }

  object General {
    @JvmField val Add: Icon = Placeholder("General.Add")
    @JvmField val LinkDropTriangle: Icon = Placeholder("General.LinkDropTriangle")
  }

  object Ide {
    @JvmField val FatalError: Icon = Placeholder("Ide.FatalError")
  }

  object RunConfigurations {
    object TestState {
      @JvmField val Run: Icon = Placeholder("RunConfigurations.TestState.Run")
      @JvmField val Run_run: Icon = Placeholder("RunConfigurations.TestState.Run_run")
      @JvmField val Yellow2: Icon = Placeholder("RunConfigurations.TestState.Yellow2")
    }
  }
}
