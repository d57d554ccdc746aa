/*
 * Turns a solar model's data into lines of text for the cluster map. It holds only the model and
 * reads it again on every call, so the lines follow changes to the model.
 */
package diaspora.galactic.object;

import diaspora.solar.SolarModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes a system for the cluster map: the basic lines anyone sees, and the fuller lines of a
 * scanned system. Each call returns a new array built from the model's current state.
 */
public class SolarModelDescriptor
{
  private final SolarModel solarModel;

  public SolarModelDescriptor(SolarModel solarModel)
  {
    this.solarModel = solarModel;
  }

  public String[] getBasicDescription()
  {
    return new String[] {
        this.solarModel.getName(),
        String.format("Class %s", this.solarModel.getBriefSystem()) };
  }

  /**
   * The basic lines, then the body counts, the resource fields and any remarks.
   */
  public String[] getScannedDescription()
  {
    List<String> lines = new ArrayList<String>();
    for (String line : getBasicDescription())
    {
      lines.add(line);
    }
    // A model with three remarks gives seven lines: the name, the class, this count line, the
    // fields line and the three remarks.
    lines.add(String.format("%d rocky planets, %d gas giants, %d satellites",
                            this.solarModel.getNumberOfRockyPlanets(),
                            this.solarModel.getNumberOfGasGiants(),
                            this.solarModel.getNumberOfSatellites()));
    lines.add(String.format("Resource fields %s", this.solarModel.getBriefResourceFields()));
    for (String remark : this.solarModel.getRemarks())
    {
      lines.add(remark);
    }
    return lines.toArray(new String[lines.size()]);
  }
}
