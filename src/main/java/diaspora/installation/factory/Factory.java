/*
 * Declares what a factory on an installation exposes: total, specified and allocated module
 * counts, current and desired specialization, the running task and its progress, the active recipe
 * and the available outputs. It also covers suspending manufacturing and construction,
 * construction progress and efficiency, and destroying modules. init binds the factory to a
 * context and its owning installation. Completion callbacks take the specialization, manufacturing
 * and buffered tasks.
 */
package diaspora.installation.factory;

import diaspora.DiasporaContext;
import diaspora.destructable.Destructable;
import diaspora.freight.FreightType;
import diaspora.freight.ManifestItem;
import diaspora.installation.Extendable;
import diaspora.installation.Installation;
import diaspora.renderer.Efficiency;
import diaspora.renderer.TaskDescriptor;
import diaspora.renderer.TimeProgress;
import diaspora.renderer.TimedTaskProgress;

import java.util.List;

public interface Factory extends Extendable, Destructable {

  void init(DiasporaContext context, Installation installation);

  public void recover();

  public FactoryType getFactoryType();

  @Override
  long getModules();

  public long getAllocatedModules();

  @Override
  long getSpecifiedModules();

  public FactoryTask getTask();

  public TaskDescriptor getTaskDescriptor();

  public TimeProgress getTaskProgress();

  public void updateAllocatedModules(long modules);

  public void updateSpecifiedModules(long modules);

  public void updateDesiredSpecialization(FreightType desiredSpecialization);

  public void specializationComplete(FactorySpecializationTask passedTask);

  public void manufacturingComplete(FactoryManufacturingTask task);

  public void checkBuffer(FactoryBufferedTask passedTask, boolean onStart);

  public List<ManifestItem> getConstructionManifest();

  public ManufacturingParameters getManufacturingParameters();

  FreightType getSpecialization();

  public FreightType[] getManufacturingOptions();

  boolean isManufacturingSuspended();

  void updateManufacturingSuspended(boolean suspended);

  public boolean isComplete();

  public boolean isConstructionSuspended();

  public void updateConstructionSuspended(boolean desiredSuspended);

  public TimedTaskProgress getConstructionProgress();

  public Efficiency getEfficiency();

  public Installation getInstallation();

  public void destroyModules(long destroyModules);

  /**
   * In the shown implementations, copy builds a new instance of the same class with the module
   * counts and both specializations set, without calling init.
   */
  public Factory copy();

}
