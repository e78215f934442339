/*
 * Mutable record of position numbers, text fields and a list of integer indexes, exposed through
 * getters and setters that store and return values unchanged.
 */
package ir.tordavex;

import java.util.List;

public class RecordObject {
/**
 * Boxed, so it stays null until setId is called.
 */
private Integer id; 
private int aye; 
private int sure      ; 
private int page      ; 
private int part      ; 
private String tarjome; 
private String bierab ; 
private String matn; 
private List<Integer> erabIndexes ;

public Integer getID(){return this.id;}
public int getAye(){return this.aye;}
public int getSure(){return this.sure;}
public int getPage(){return this.page;}
public int getPart(){return this.part;}
public String getTarjome(){return this.tarjome;}
public String getBierab(){return this.bierab;}
public String getMatn(){return this.matn;}
/**
 * Returns the same field as getMatn; setMatn and setOriginMatn both overwrite it, as the two
 * tarjome setters do for tarjome.
 */
public String getOriginMatn(){return this.matn;}
public List<Integer> getErabIndexes(){return this.erabIndexes;}




public void setId(Integer id) {
	this.id = id;}
public void setAye(int aye) {
	this.aye = aye;}
public void setSure(int sure) {
	this.sure = sure;}
public void setPage(int page) {
	this.page = page;}
public void setPart(int part) {
	this.part = part;}
public void setTarjome(String tarjome){this.tarjome = tarjome;}
public void setBierab(String bierab) {
	this.bierab = bierab;}
public void setMatn(String matn) {this.matn = matn;}
public void setOriginMatn(String matn) {this.matn = matn;}
public void setOriginTarjome(String tarjome) {this.tarjome = tarjome;}
public String getOriginTarjome() {return this.tarjome;}
/**
 * Keeps the given list reference, so later changes to that list show through getErabIndexes.
 */
public void setEdrabIndexes(List<Integer> erabindex ) {this.erabIndexes = erabindex ;}



/**
 * Gives only the inherited identity string.
 */
public String toString(){
	 return super.toString();
}
}
