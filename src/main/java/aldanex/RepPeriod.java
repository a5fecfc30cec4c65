/*
 * Holds one report period, made of a number, a name and from and to dates kept as strings, with
 * plain getters and setters.
 */
package aldanex;

public class RepPeriod {
	
	int Number;
	String fromDate;
	String toDate;
	String PeriodName;
	
	/**
	 * Sets the three strings to empty rather than null, while Number stays 0.
	 */
	public RepPeriod(){
        this.fromDate=new String();
        this.toDate=new String();
        this.PeriodName=new String();

	}
	/**
	 * Stores the given references as they are, so null arguments are kept.
	 */
	public RepPeriod(int number, String fromDate, String toDate,
			String periodName) {
		super();
		Number = number;
		this.fromDate = fromDate;
		this.toDate = toDate;
		PeriodName = periodName;
	}
	public int getNumber() {
		return Number;
	}
	public void setNumber(int number) {
		Number = number;
	}
	public String getFromDate() {
		return fromDate;
	}
	public void setFromDate(String fromDate) {
		this.fromDate = fromDate;
	}
	public String getToDate() {
		return toDate;
	}
	public void setToDate(String toDate) {
		this.toDate = toDate;
	}
	public String getPeriodName() {
		return PeriodName;
	}
	public void setPeriodName(String periodName) {
		PeriodName = periodName;
	}

}
