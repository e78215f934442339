/*
 * Plain holder for a sureNo number, a ghariName string and a package name, where getDownPackages
 * and setDownPackages read and write the packageName field.
 */
package ir.tordavex;

public class DownloadObject {
	public int getSureNo() {
		return sureNo;
	}
	public String getDownPackages() {
		return packageName;
	}
	public String getGhariName() {
		return ghariName;
	}
	public void setSureNo(int sureNo) {
		this.sureNo = sureNo;
	}
	public void setDownPackages(String downPackages) {
		this.packageName = downPackages;
	}
	public void setGhariName(String ghariName) {
		this.ghariName = ghariName;
	}
	//Property
	private int sureNo;
	private String packageName;
	private String ghariName;

}
