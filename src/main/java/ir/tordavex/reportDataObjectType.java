/*
 * Plain holder of device report fields as public strings, each empty until getSpec fills it.
 */
package ir.tordavex;

public class reportDataObjectType{ 
	public String DEVICEID = "";
	public String VERSION_SDK = "";
	public String VERSION_RELEASE = "";
	public String CPU_ABI = "";
	public String BRAND = "";
	public String MODEL = "";
	public String DISPLAY_SIZE = "";
	public String OM_Version = "";
}
