/*
 * Holds one route-planning result as plain data: the Line and LineStation it concerns, fare and
 * transfer figures, travel time, and a station name with its riding action. Every value is stored
 * as given. Fares, transfer counts and time are kept as strings, so no arithmetic happens here.
 */
package info.britenix.hzmtr.models;

public class Route {
	 private Line line;    //  路线线路信息
	 /**
	  * The fare fields hold strings as received, so callers must parse them before calculating
	  * with them.
	  */
	 private String adultsjt;  //成人标准票价
	 private String student;  // 儿童/学生
	 private String  adult; //成人
	 private String  conce;    //特惠
	 private String  concesjt;   //特惠标准票价
	 private String  total;   //总计
	 private String  interchange; //换乘次数
	 private String mintime;      //时间
	 private LineStation  lineStation; //站点信息
	
	 /**
	  * staName and action start as empty strings, so their getters return "" rather than null
	  * unless a setter passes null.
	  */
	 private String staName = ""; //站名
	 private String action = ""; //乘车动作
	 
	public String getStaName() {
		return staName;
	}
	public void setStaName(String staName) {
		this.staName = staName;
	}
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public Line getLine() {
		return line;
	}
	public void setLine(Line line) {
		this.line = line;
	}
	public String getAdultsjt() {
		return adultsjt;
	}
	public void setAdultsjt(String adultsjt) {
		this.adultsjt = adultsjt;
	}
	public String getStudent() {
		return student;
	}
	public void setStudent(String student) {
		this.student = student;
	}
	public String getAdult() {
		return adult;
	}
	public void setAdult(String adult) {
		this.adult = adult;
	}
	public String getConce() {
		return conce;
	}
	public void setConce(String conce) {
		this.conce = conce;
	}
	public String getConcesjt() {
		return concesjt;
	}
	public void setConcesjt(String concesjt) {
		this.concesjt = concesjt;
	}
	public String getTotal() {
		return total;
	}
	public void setTotal(String total) {
		this.total = total;
	}
	public String getInterchange() {
		return interchange;
	}
	public void setInterchange(String interchange) {
		this.interchange = interchange;
	}
	public String getMintime() {
		return mintime;
	}
	public void setMintime(String mintime) {
		this.mintime = mintime;
	}
	public LineStation  getLineStation() {
		return lineStation;
	}
	public void setLineStation(LineStation  lineSta) {
		this.lineStation = lineSta;
	}
}
