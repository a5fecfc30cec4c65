/*
 * Pairs a title string with a list of series strings, both package-visible.
 */
package aldanex;

import java.util.ArrayList;

public class ChartSeries {

	String title="";
	ArrayList<String> series=new ArrayList<String>();

}
