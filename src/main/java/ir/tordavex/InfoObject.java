/*
 * Mutable record of per-entry details: several integer counts, an ordering number and descriptive
 * text fields, read and written only through plain getters and setters. Nothing is checked or
 * derived, so each value is exactly what its setter last stored.
 */
package ir.tordavex;

public class InfoObject {
	
	/**
	 * The int fields stay 0 and the string fields stay null until their setters run.
	 */
	private int sh_s; 
	private String name_s; 
	private int sh_aya ; 
	private int sh_kalamat; 
	private int sh_horuf; 
	private int sh_allah; 
	private int tartib_nozul; 
	private String mahal_nozul; 
	private String nam_mani;
	private String nam_digar;
	private String vizhegi_sura; 
	private String mozuat; 
	private String fazilat; 

	public int getSHSure(){return this.sh_s;}
	public String getNameSure(){return this.name_s;}
	public int getSHAye(){return this.sh_aya;}
	public int getSHKalamat(){return this.sh_kalamat;}
	public int getSHHoruf(){return this.sh_horuf;}
	public int getSHAllah(){return this.sh_allah;}
	public int getTartibNozul(){return this.tartib_nozul;}
	public String getMahalNozul(){return this.mahal_nozul;}
	public String getNamMani(){return this.nam_mani;}
	/**
	 * Reads nam_digar, which setNamDigar writes; the getter and setter names differ by one letter.
	 */
	public String getNameDigar(){return this.nam_digar;}
	public String getVizhegi(){return this.vizhegi_sura;}
	public String getMozuat(){return this.mozuat;}
	public String getFazilat(){return this.fazilat;}
	
	
	
	public void setSHAye(int SHAye) {
		this.sh_aya = SHAye; }
	public void setSHSure(int SHSure) {
		this.sh_s = SHSure; }
	public void setNameSure(String NameSure) {
		this.name_s = NameSure; }
	public void setSHKalamat(int SHKalamat) {
		this.sh_kalamat = SHKalamat; }
	public void setSHHoruf(int SHHoruf) {
		this.sh_horuf = SHHoruf; }
	public void setSHAllah(int SHAllah) {
		this.sh_allah = SHAllah; }
	public void setTartibNozul(int TartibNozul) {
		this.tartib_nozul = TartibNozul; }
	public void setMahalNozul(String MahalNozul) {
		this.mahal_nozul = MahalNozul; }
	public void setNamMani(String NamMani) {
		this.nam_mani = NamMani; }
	public void setNamDigar(String NamDigar) {
		this.nam_digar = NamDigar; }
	public void setVizhegi(String Vizhegi) {
		this.vizhegi_sura = Vizhegi; }
	public void setMozuat(String Mozuat) {
		this.mozuat = Mozuat; }
	public void setFazilat(String Fazilat) {
		this.fazilat = Fazilat; }
	
	
	/**
	 * Delegates to Object, so the result shows the class name and identity hash, not any field
	 * values.
	 */
	public String toString(){
		 return super.toString();
	}
	
}
