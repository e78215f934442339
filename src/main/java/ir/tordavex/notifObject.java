/*
 * Holds one notice as plain fields set one at a time. The id and visited status are ints and the
 * rest is text.
 */
package ir.tordavex;

public class notifObject {

	private int id;
	private String date;
	private String expDate;
	private String type;
	private String title;
	private String image;
	private String summery;
	private String text;
	private String link;
	/**
	 * Stays 0 until setVisitedStatus is called.
	 */
	private int visitedStatus;

	public int getId(){return this.id;}
	public String getDate(){return this.date;}
	public String getTitle(){return this.title;}
	public String getImage(){return this.image;}
	public String getSummery(){return this.summery;}
	public String getText(){return this.text;}
	public String getLink(){return this.link;}
	public int getVisitedStatus(){return this.visitedStatus;}

	/**
	 * The id arrives as text and is parsed here. Non-numeric or null input throws
	 * NumberFormatException and leaves the old id in place.
	 */
	public void setId(String id){this.id = Integer.parseInt(id);}
	public void setDate(String date){this.date = date;}
	public void setExpDate(String expDate){this.expDate = expDate;}
	public void setType(String type){this.type = type;}
	public void setTitle(String title){this.title = title;}
	public void setImage(String image){this.image = image;}
	public void setSummery(String summery){this.summery = summery;}
	public void setText(String text){this.text = text;}
	public void setLink(String link){this.link = link;}
	public void setVisitedStatus(int visitedStatus){this.visitedStatus = visitedStatus;}
}
