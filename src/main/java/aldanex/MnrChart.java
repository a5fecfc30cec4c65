/*
 * Builds Highcharts chart markup from parallel string lists. The constructor turns the lists into
 * x-axis category labels (m_listX) and one or more named value series (m_series). It either pivots
 * category/series-name/value rows into a grid, or wraps a single list as one series. GetHtml then
 * reads only those two fields plus the titles and chart type. It emits a script that draws the
 * chart, followed by the container div the script targets. isContainData inspects the same two
 * fields to tell whether any series value differs from the string "0".
 */
package aldanex;

import java.util.ArrayList;
import java.util.UUID;

public class MnrChart
{
    int m_chartHeight;
    /**
     * These three fields keep the constructor's lists exactly as passed; the chart output is built
     * from m_listX and m_series instead.
     */
    ArrayList<String> m_list1;
    ArrayList<String> m_list2;
    ArrayList<String> m_list3;
    /**
     * Selects the branch in GetHtml; a value that matches none of the six branches makes GetHtml
     * return an empty string.
     */
    Chart_Type m_ChartType;
    String m_title;
    String m_titleX;
    String m_titleY;
    String m_seriesName;
    /**
     * In pivot mode, holds one entry per distinct series name in first-seen order, each with
     * exactly m_listX.size() values; in single-series mode, holds one entry whose values are the
     * caller's second list.
     */
    ArrayList<ChartSeries> m_series;
    /**
     * Category labels in first-seen order, used as x-axis categories and as pie slice names.
     */
    ArrayList<String> m_listX;
    
    /**
     * Leaves every field null, so GetHtml matches no chart type and returns "", while
     * isContainData throws NullPointerException on m_listX.
     */
    public MnrChart()
    {

    }

    /**
     * Chooses its mode by whether list3 is empty: a non-empty list3 means rows of (list1 category,
     * list2 series name, list3 value), otherwise list1 are categories and list2 the values of one
     * series named seriesName. list3 must not be null, and in pivot mode list2 and list3 need at
     * least list1.size() entries.
     */
    public MnrChart(ArrayList<String> list1, ArrayList<String> list2, ArrayList<String> list3, Chart_Type charttype,
            String title, String titleX, String titleY , String seriesName)
    {
        m_list1 = list1;
        m_list2 = list2;
        m_list3 = list3;
        m_ChartType = charttype;
        m_title = title;
        m_titleX = titleX;
        m_titleY = titleY;
        m_seriesName = seriesName;
        m_series = new ArrayList<ChartSeries>();
        ArrayList<String> categories = new ArrayList<String>();
         // Example: list1 [A,B,A], list2 [s1,s1,s2] and list3 [5,7,9] yield categories [A,B], with
         // s1 holding [5,7] and s2 holding [9,0].
         if(!list3.isEmpty())
        {
        // Group values of list3 into one series per list2 name, indexed by list1 category
        int index = -1;
        // Both flags describe only the current row and are cleared at the bottom of each pass.
        boolean newCategory = false;
        boolean seriesFound = false;

        for (int i = 0; i < list1.size(); i++)
        {

            // A linear indexOf keeps categories distinct and in first-seen order, so duplicates in
            // list1 reuse the existing column.
            if (categories.indexOf(list1.get(i)) == -1)
            {
                categories.add(list1.get(i));
                newCategory = true;
            }
            // Column of this row's value in every series; looked up after the possible add so a
            // new category gets the last index.
            int Xindex = categories.indexOf(list1.get(i)) ;

            // Series are matched by exact title with equals; the first match wins, and index stays
            // -1 when none exists.
            for (int j = 0; j < m_series.size(); j++)
            {
                if (m_series.get(j).title.equals(list2.get(i)))
                {
                    index = j;
                    seriesFound = true;
                    break;

                }

            }
            // The new series is sized to categories.size(), which already counts a category added
            // by this same row, so it needs no padding below.
            if (index == -1)
            {
                ChartSeries temp = new ChartSeries();
                temp.title = list2.get(i);
                for (int f = 0; f < categories.size(); f++)
                {
                    temp.series.add("0");
                }
                m_series.add(temp);
                index = m_series.size() - 1;

            }

            // A new category must add one column to every series so all of them stay as long as
            // categories; the last series is skipped here because it may be the one just created
            // at full length.
            if (newCategory)
            {
                for (int h = 0; h < m_series.size() - 1; h++)
                {


                    m_series.get(h).series.add("0");               

                }
            }


            // When the row's series already existed, the last series was not created for this row
            // and still lacks the new column, so it is padded here.
            if (newCategory && seriesFound)
            {
                m_series.get(m_series.size() - 1).series.add("0"); 
            }
            
            // set overwrites, so a repeated category and series pair keeps only the value from its
            // last row; cells never set stay "0".
            m_series.get(index).series.set(Xindex, list3.get(i));
            
            // Resetting index to -1 is what makes the next row search again instead of reusing
            // this row's series.
            index = -1;
            newCategory = false;
            seriesFound = false;

        }
        
        }
        else
        {
            // Plain assignment shares the caller's lists rather than copying them, so later
            // changes to list1 or list2 show up in the chart.
            categories=list1;
            ChartSeries Cseries = new ChartSeries();
            Cseries.title=seriesName;
            Cseries.series=list2;
            m_series.add(Cseries);
        }
        
       
            

        m_listX = categories;
        
        
    }
   
    
    /**
     * Returns true when m_listX or m_series is empty, or as soon as any value is not exactly the
     * string "0". It returns false only when every value of every series equals "0".
     */
    public boolean isContainData()
    {
        if(this.m_listX.isEmpty())
            return true;
        
        if(this.m_series.isEmpty())
            return true;
        
        for (int i=0;i<this.m_series.size();i++)
        {
            ChartSeries itemSeries=this.m_series.get(i);
            ArrayList<String> items=itemSeries.series;
            
            for (int j=0;j<items.size();j++)
            {
               // The test is an exact string comparison, so values such as "0.0" or " 0" count as
               // non-zero.
               if (!items.get(j).equals("0"))
               {
                   return true;
               }
            }
        }
        
        return false;
    }

    // Escapes text for use inside a single-quoted JavaScript string embedded in a script tag
    private static String jsEscape(String s)
    {
        // A null argument returns null, which Java string concatenation then writes into the
        // script as the text null inside the quotes.
        if (s == null)
            return null;
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < s.length(); k++)
        {
            char c = s.charAt(k);
            switch (c)
            {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                // Angle brackets become hex escapes so a value containing </script> cannot end the
                // surrounding script element early.
                case '<': sb.append("\\x3C"); break;
                case '>': sb.append("\\x3E"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    // Formats a data value as a JavaScript number literal, or null when it is not numeric
    private static String jsNumber(String s)
    {
        if (s == null)
            return "null";
        String t = s.trim();
        // Accepts an optional sign, digits with an optional point and fraction or a leading-point
        // fraction, and an optional exponent, after trimming: " 12.5 " gives 12.5 and "1e3" gives
        // 1e3, while "1,234" or "" give null.
        if (t.matches("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?"))
            return t;
        return "null";
    }
    
    /**
     * Each branch concatenates a script tag, then the container div, plus slider controls for the
     * 3D column type. Any exception during building discards the partial text and yields "".
     */
    public String GetHtml( )
    {
        // Builds the chart script followed by its container div
        String str="";
        try
        {
        // Characters 1 to 7 of the random UUID text all come from its first hex group, so the id
        // holds no hyphen; the random suffix keeps several charts on one page from sharing a
        // container id.
        String strguid=UUID.randomUUID().toString().substring(1, 8);
        String dev_container="container"+strguid;

        
        if (m_ChartType == Chart_Type.CHARTTYPE_COLUMN_NEGATIVE)
        {
            
            str=str+"<script type=\"text/javascript\">";
            
            // Highcharts.setOptions sets options for every chart on the page, not only this one,
            // so each emitted chart resets them when its script runs.
            str=str+"Highcharts.setOptions({";
            str=str+ " lang: {";
            str=str+ "decimalPoint: '.',";
            str=str+ "thousandsSep: ','";
            str=str+ "},";
            str=str+ "tooltip: {";
            str=str+ "yDecimals: '2'";
            str=str+ "}";
            str=str+ "});";
            
            // The jQuery ready callback delays drawing until the page is parsed, which matters
            // because the container div is written after this script.
            str=str+ "$(function () {";
            str=str+ "$('#"+dev_container+"').highcharts({";
            str=str+ "chart: {";
            str=str+ "type: 'column'";
            str=str+ "},";
            str=str+ "title: {";
            str=str+ "text: '"+jsEscape(this.m_title)+"'";
            str=str+ "},";
            str=str+ "xAxis: {";
            str=str+ "title: {";
            str=str+ "text: '"+jsEscape(this.m_titleX)+"'";
            str=str+ "},";
            str=str+ "categories: [";
            
            int i;
            
            // Labels are quoted and comma-joined with no trailing comma, e.g. ['A','B'].
            for (i=0;i<m_listX.size();i++)
            {
                str=str+ "'"+jsEscape(m_listX.get(i))+"'";
                if (i!=m_listX.size()-1)
               str=str+ ",";
            }

            str=str+"],";
            str=str+ "},";
            str=str+ "yAxis: {";
            str=str+ "title: {";
            str=str+ "text: '"+jsEscape(this.m_titleY)+"'";
            str=str+ "}";
            str=str+ "},";
            
            str=str+ "credits: {";
            str=str+ "enabled: false";
            str=str+ "},";

            // Series objects are joined with "},{" between them, e.g.
            // [{name:'s1',data:[5,7]},{name:'s2',data:[9,0]}]; with no series, the result is [{}].
            str=str+ "series: [{";
            
            
            int j;
            for (i=0;i<m_series.size();i++)
            {
                str=str+ "name: '"+jsEscape(m_series.get(i).title)+"',";
                str=str+ "data: [";
                for (j=0;j<m_series.get(i).series.size();j++)
                {
                    // Each value is written unquoted through jsNumber, so padding "0" cells become
                    // 0 and non-numeric text becomes null.
                    str=str+ jsNumber(m_series.get(i).series.get(j));
                    if (j!=m_series.get(i).series.size()-1)
                    str=str+ ",";
                }
                str=str+ "]";
                if (i!=m_series.size()-1)
                    str=str+ "},{";
            }
            
            str=str+ "}]";
            
            str=str+ "});";
            str=str+ "});";
                    
            str=str+ "\t\t</script>";
            // Only the width has a minimum set here; the div's id must equal the one used in the
            // selector above.
            str=str+ "<div id=\""+dev_container+"\" style=\"min-width: 310px;  margin: 0 auto\"></div>";
        }
        else  if (m_ChartType == Chart_Type.CHARTTYPE_3D_COLUMN)
        {
            
            str=str+"<script type=\"text/javascript\">";
            
            str=str+"Highcharts.setOptions({";
            str=str+ " lang: {";
            str=str+ "decimalPoint: '.',";
            str=str+ "thousandsSep: ','";
            str=str+ "},";
            str=str+ "tooltip: {";
            // This and the remaining chart types set yDecimals to '3', while the negative column
            // chart above sets '2'.
            str=str+ "yDecimals: '3'";
            str=str+ "}";
            str=str+ "});";
            
             str=str+ "$(function () {";
            
             // The chart object is kept in a variable, unlike in the other branches, because the
             // slider handlers below change its options3d angles and redraw it.
             str=str+ "var chart = new Highcharts.Chart({";
             str=str+ "chart: {";
            str=str+ "renderTo: '"+dev_container+"',";
            str=str+ "type: 'column',";
             str=str+ " margin: 75,";
             str=str+ "options3d: {";
             str=str+ "enabled: true,";
             str=str+ "alpha: 5,";
             str=str+ "beta: 25,";
             str=str+ "depth: 50,";
             str=str+ "viewDistance: 25";
            str=str+ " }";
            str=str+ "},";
            str=str+ "title: {";
            str=str+ "text: '"+jsEscape(this.m_title)+"'";
            str=str+ "},";
            
            str=str+ "xAxis: {";
            str=str+ "title: {";
            str=str+ "text: '"+jsEscape(this.m_titleX)+"'";
            str=str+ "},";
            str=str+ "categories: [";
            
            int i;
            
            for (i=0;i<m_listX.size();i++)
            {
                str=str+ "'"+jsEscape(m_listX.get(i))+"'";
                if (i!=m_listX.size()-1)
               str=str+ ",";
            }

            str=str+"],";
            str=str+ "},";
            str=str+ "yAxis: {";
            str=str+ "title: {";
            str=str+ "text: '"+jsEscape(this.m_titleY)+"'";
            str=str+ "}";
            str=str+ "},";
            
            str=str+ "credits: {";
            str=str+ "enabled: false";
            str=str+ "},";

            str=str+ "series: [{";
            
            
            int j;
            for (i=0;i<m_series.size();i++)
            {
                str=str+ "name: '"+jsEscape(m_series.get(i).title)+"',";
                str=str+ "data: [";
                for (j=0;j<m_series.get(i).series.size();j++)
                {
                    str=str+ jsNumber(m_series.get(i).series.get(j));
                    if (j!=m_series.get(i).series.size()-1)
                    str=str+ ",";
                }
                str=str+ "]";
                if (i!=m_series.size()-1)
                    str=str+ "},{";
            }
            
            str=str+ "}]";
            
            str=str+ "});";
            // Copies the current alpha and beta angles into the spans beside the two sliders; it
            // is called once at load and after each slider change.
            str=str+ "function showValues() {";
            str=str+ "    $('#"+dev_container+"R0-value').html(chart.options.chart.options3d.alpha);";
            str=str+ "    $('#"+dev_container+"R1-value').html(chart.options.chart.options3d.beta);";
            str=str+ "}";

            // Activate the sliders
            str=str+ "$('#"+dev_container+"R0').on('change', function () {";
            str=str+  " chart.options.chart.options3d.alpha = this.value;";
            str=str+ "    showValues();";
            // redraw(false) redraws with the changed angle without animation.
            str=str+ "\tchart.redraw(false);";
            str=str+ "});";
            str=str+ "$('#"+dev_container+"R1').on('change', function () {";
            str=str+ "\tchart.options.chart.options3d.beta = this.value;";
            str=str+ "    showValues();";
            str=str+ "\tchart.redraw(false);";
            str=str+ "});";
            str=str+ "showValues();";
            
            str=str+ "});";
            
            str=str+"\t</script>";
            
            str=str+ "<div id=\""+dev_container+"\" style=\"min-width: 310px;  margin: 0 auto\"></div>";
            str=str+ "<div id=\"slider\">";
            str=str+ "<table height=\"30px\">";
            // Slider ids are the container id plus R0 or R1, matching the handlers above; their
            // starting values 5 and 25 equal the alpha and beta set in options3d, and both range
            // from 0 to 90.
            str=str+ "<tr height=\"1px\"><td>V</td><td><input style=\"height:10px;margin:0px 0px 0px 0px; padding:0px 0px 0px 0px;\" id=\""+dev_container+"R0\" type=\"range\" min=\"0\" max=\"90\" value=\"5\"/> <span id=\""+dev_container+"R0-value\" class=\"value\"></span></td></tr>";
            str=str+ "<tr height=\"1px\"><td>H</td><td><input style=\"height:10px;margin:0px 0px 0px 0px;padding:0px 0px 0px 0px;\" id=\""+dev_container+"R1\" type=\"range\" min=\"0\" max=\"90\" value=\"25\"/> <span id=\""+dev_container+"R1-value\" class=\"value\"></span></td></tr>";
            str=str+ "</table>";
            str=str+ "</div>";
            
        }
         else  if (m_ChartType == Chart_Type.CHARTTYPE_BAR_NEGATIVE)
        {
            
            str=str+"<script type=\"text/javascript\">";
            
            str=str+"Highcharts.setOptions({";
            str=str+ " lang: {";
            str=str+ "decimalPoint: '.',";
            str=str+ "thousandsSep: ','";
            str=str+ "},";
            str=str+ "tooltip: {";
            str=str+ "yDecimals: '3'";
            str=str+ "}";
            str=str+ "});";
            
            
            str=str+ "$(function () {";
            str=str+ "$('#"+dev_container+"').highcharts({";
            str=str+ "chart: {";
            str=str+ "type: 'bar'";
            str=str+ "},";
            str=str+ "title: {";
            str=str+ "text: '"+jsEscape(this.m_title)+"'";
            str=str+ "},";
            str=str+ "xAxis: {";
            str=str+ "title: {";
            str=str+ "text: '"+jsEscape(this.m_titleX)+"'";
            str=str+ "},";
            str=str+ "categories: [";
            
            int i;
            
            // Bars are listed in reverse order
            for (i=m_listX.size()-1;i>=0;i--)
            {
                str=str+ "'"+jsEscape(m_listX.get(i))+"'";
                if (i!=0)
               str=str+ ",";
            }

            str=str+"],";
            str=str+ "},";
            str=str+ "yAxis: {";
            str=str+ "title: {";
            str=str+ "text: '"+jsEscape(this.m_titleY)+"'";
            str=str+ "}";
            str=str+ "},";
            

            str=str+ "credits: {";
            str=str+ "enabled: false";
            str=str+ "},";
            
            str=str+ "series: [{";
            
            
            int j;
            for (i=0;i<m_series.size();i++)
            {
                str=str+ "name: '"+jsEscape(m_series.get(i).title)+"',";
                str=str+ "data: [";
                // Data is reversed with the same order as the categories, so each bar keeps its
                // own value: categories [A,B] and values [5,7] are written as ['B','A'] and [7,5].
                for (j=m_series.get(i).series.size()-1;j>=0 ;j--)
                {
                    str=str+ jsNumber(m_series.get(i).series.get(j));
                    if (j!=0)
                    str=str+ ",";
                }
                str=str+ "]";
                if (i!=m_series.size()-1)
                    str=str+ "},{";
            }

            str=str+ "}]";
            
            str=str+ "});";
            str=str+ "});";
                    
            str=str+ "\t\t</script>";
            str=str+ "<div id=\""+dev_container+"\" style=\"min-width: 310px; margin: 0 auto\"></div>";
        }
        
        else if (m_ChartType == Chart_Type.CHARTTYPE_PIE)
        {
            
            str=str+"<script type=\"text/javascript\">";
            
            str=str+"Highcharts.setOptions({";
            str=str+ " lang: {";
            str=str+ "decimalPoint: '.',";
            str=str+ "thousandsSep: ','";
            str=str+ "},";
            str=str+ "tooltip: {";
            str=str+ "yDecimals: '3'";
            str=str+ "}";
            str=str+ "});";
            
            
            str=str+ "$(function () {";
            str=str+ "$('#"+dev_container+"').highcharts({";
            str=str+ "chart: {";
            str=str+ "type: 'pie' ,";
                       str=str+ " options3d: {";
            str=str+ "enabled: true,";
            str=str+ "alpha: 45,";
            str=str+ "beta: 0";
            str=str+ "}";
            str=str+ "},";
            str=str+ "title: {";
            // The pie's title is always empty, so m_title is not used in this branch.
            str=str+ "text: ''";
            str=str+ "},";
            str=str+"tooltip: {";
            // The tooltip shows the slice's share of the total with one decimal place rather than
            // its raw value.
            str=str+ "pointFormat: '{series.name}: <b>{point.percentage:.1f}%</b>'";
            str=str+ "},";
            str=str+ "plotOptions: {";
            str=str+ "pie: {";
            str=str+ "allowPointSelect: true,";
            str=str+ "cursor: 'pointer',";
            str=str+ "depth: 35,";
            str=str+ "dataLabels: {";
            str=str+ "enabled: true,";
            str=str+ "format: '{point.name}'";
            str=str+ "}";
            str=str+ "}";
            str=str+ "},";
            
            
            int i;


            // A pie has a single series named m_seriesName, whatever the series titles in m_series
            // are.
            str=str+ "series: [{";
            str=str+ "name: '"+jsEscape(this.m_seriesName)+"',";
            str=str+ "data: [";

            
       
        // Each slice pairs label i with value i of the first series only. The first series must
        // have at least m_listX.size() values, otherwise the IndexOutOfBoundsException makes the
        // method return "", as does an empty m_series.
        for (i=0;i<m_listX.size();i++)
            {
                str=str+ "['"+jsEscape(m_listX.get(i))+"'";
                str=str+"," +jsNumber(m_series.get(0).series.get(i))+"]";
                if (i!=m_listX.size()-1)
                    str=str+ ",";
            }
        str=str+ "]";
        str=str+ "}]";     
        str=str+ "});";
        str=str+ "});";
                    
            str=str+ "\t\t</script>";
            str=str+ "<div id=\""+dev_container+"\" style=\"height: 300px\"></div>";
            
        }
        else if (m_ChartType == Chart_Type.CHARTTYPE_PIE_DONUT)
        {
                               // Unlike the other branches, this one does not call
                               // Highcharts.setOptions, so any options an earlier chart set on the
                               // page stay in effect.
                               str=str+"<script type=\"text/javascript\">";

                               str=str+"$(function () {";
                               str=str+"$('#"+dev_container+"').highcharts({";
                               str=str+"chart: {";
                               str=str+"type: 'pie' ,";
                               str=str+" options3d: {";
                               str=str+"enabled: true,";
                               str=str+"alpha: 45";
                               str=str+"}";
                               str=str+"},";
                               str=str+"title: {";
                               str=str+"text: '"+jsEscape(this.m_title)+"'";
                               str=str+"},";

                               str=str+"plotOptions: {";
                               str=str+"pie: {";
                               // innerSize cuts a hole in the middle of the pie, which turns it
                               // into a ring; slice data is paired the same way as in the pie
                               // branch.
                               str=str+"innerSize: 100,";
                               str=str+"cursor: 'pointer',";
                               str=str+"depth: 45";
                               str=str+"}";
                               str=str+"},";


                               str=str+"series: [{";
                               str=str+"name: '"+jsEscape(this.m_seriesName)+"',";
                               str=str+"data: [";


                               for (int i=0;i<m_listX.size();i++)
                               {
                                   str=str+ "['"+jsEscape(m_listX.get(i))+"'";
                              str=str+"," +jsNumber(m_series.get(0).series.get(i))+"]";
                                   if (i!=m_listX.size()-1)
                                       str=str+ ",";
                               }


                               str=str+ "]";
                               str=str+ "}]"; 
                               str=str+ "});";
                               str=str+ "});";

                               str=str+ "\t\t</script>";
                               str=str+ "<div id=\""+dev_container+"\" style=\"height: 300px\"></div>";

                           } 
            else if (m_ChartType == Chart_Type.CHARTTYPE_BASE_LINE)
        {
                             str=str+ "<script type=\"text/javascript\">";

                            str=str+ "Highcharts.setOptions({";
                            str=str+ " lang: {";
                            str=str+ "decimalPoint: '.',";
                            str=str+ "thousandsSep: ','";
                            str=str+ "},";
                            str=str+ "tooltip: {";
                            str=str+ "yDecimals: '3'";
                            str=str+ "}";
                            str=str+ "});";

                            str=str+ "$(function () {";
                            str=str+ "$('#"+dev_container+"').highcharts({";
                            // The line chart has an empty title shifted left by 20 and no x-axis
                            // title, so only m_titleY of the three titles appears.
                            str=str+ "title: {";
                            str=str+ "text: '',";
                            str=str+ "x: -20 ";
                            str=str+ "},";
                            str=str+ "xAxis: {";
                            str=str+ "categories: [";

                            int i;

                            for (i=0;i<m_listX.size();i++)
                            {
                                str=str+ "'"+jsEscape(m_listX.get(i))+"'";
                                if (i!=m_listX.size()-1)
                                    str=str+ ",";
                            }

                            str=str+ "]";
                            str=str+ "},";
                            str=str+ "yAxis: {";
                            str=str+ " title: {";
                            str=str+ "text: '"+jsEscape(this.m_titleY)+"'";
                            str=str+ "},";
                            // A thin grey line is drawn at y = 0 so values above and below zero
                            // are easy to tell apart.
                            str=str+ "plotLines: [{";
                            str=str+ "value: 0,";
                            str=str+ "width: 1,";
                            str=str+ "color: '#808080'";
                            str=str+ "}]";
                            str=str+ "},";

                            // The legend sits vertically at the right edge, middle, without a
                            // border.
                            str=str+ "legend: { ";
                            str=str+ "layout: 'vertical', ";
                            str=str+ " align: 'right',";
                            str=str+ " verticalAlign: 'middle',";
                            str=str+ " borderWidth: 0 ";
                            str=str+ "}, ";

                          str=str+ "series: [{";

                            int j;
                            for (i=0;i<m_series.size();i++)
                            {
                                str=str+ "name: '"+jsEscape(m_series.get(i).title)+"',";
                                str=str+ "data: [";
                                for (j=0;j<m_series.get(i).series.size();j++)
                                {
                                    str=str+ jsNumber(m_series.get(i).series.get(j));
                                    if (j!=m_series.get(i).series.size()-1)
                                        str=str+ ",";
                                }
                                str=str+ "]";
                                if (i!=m_series.size()-1)
                                    str=str+ "},{";
                            }


                            str=str+ "}]";
                            str=str+ "});";
                            str=str+ "});";

                            str=str+ " </script>";
                            // This container has no style, so its size comes from the page and
                            // Highcharts defaults.
                            str=str+ "<div id=\""+dev_container+"\" ></div>";

                             }
        
        }
        catch (Exception e)
        {
            // Any failure, such as null fields or a pie series shorter than the categories,
            // returns an empty string instead of partial markup.
            return "";
        }
        
        
        // Also empty when m_ChartType matched none of the branches.
        return str;

    }
    

}
