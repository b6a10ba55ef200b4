/*
 * Supplies the pieces that the generic table-with-card editor base needs to list Docker extra
 * hosts in a hostname and IP table. createItem gives a blank host, cloneItem copies one through
 * the copy constructor, and createItemConfigurable wraps an entry in the form that edits it. Each
 * column reads its cell straight from a DockerExtraHost getter.
 */
package com.intellij.docker.remote.settings;

import com.intellij.docker.i18n.DockerBundle;
import com.intellij.docker.settings.ConfigurableAwareTableWithCardEditor;
import com.intellij.openapi.options.Configurable;
import com.intellij.remoteServer.util.Column;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class DockerExtraHostsEditor extends ConfigurableAwareTableWithCardEditor<DockerExtraHost, DockerExtraHostsEditor.ColumnBase> {

  private static class IPColumn  extends ColumnBase {
    IPColumn() {
      super(DockerBundle.message("DockerExtraHostsEditor.IPColumn.title"));
    }

    @Override
    public Object getColumnValue(DockerExtraHost item) {
      return item.getIP();
    }
  }

  private static class HostnameColumn  extends ColumnBase {
    HostnameColumn() {
      super(DockerBundle.message("DockerExtraHostsEditor.HostnameColumn.title"));
    }

    @Override
    public Object getColumnValue(DockerExtraHost item) {
      return item.getHostname();
    }
  }

  @Override
  protected DockerExtraHost createItem() {
    return new DockerExtraHost();
  }

  @Override
  protected DockerExtraHost cloneItem(DockerExtraHost item) {
    return new DockerExtraHost(item);
  }

  @NotNull
  @Override
  protected Configurable createItemConfigurable(DockerExtraHost item) {
    return new DockerExtraHostConfigurable(item);
  }

  public DockerExtraHostsEditor() {
    // The order in this array sets the column order: hostname first, then IP.
    super(new ColumnBase[]{
      new HostnameColumn(),
      new IPColumn()
    });
  }

  /**
   * Fixes the column item type to DockerExtraHost, so both columns match the editor's second type
   * parameter.
   */
  public abstract static class ColumnBase extends Column<DockerExtraHost> {

    public ColumnBase(@Nls String name) {
      super(name);
    }
  }
}
