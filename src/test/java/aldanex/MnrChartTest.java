/*
 * Tests MnrChart by building charts from three parallel string lists and checking fragments of
 * GetHtml's output. When list3 has values, list1 gives the categories, list2 the series names and
 * list3 the values; when list3 is empty, list2 holds the values of one series named after the last
 * constructor argument. The tests also pin the no-data rule, the reversal for bars, the series a
 * pie takes, escaping and the 3D sliders.
 */
package aldanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/** MnrChart's own rules: grouping into series, the no-data test and the markup of each kind. */
public class MnrChartTest {

    static ArrayList<String> list(String... values) {
        return new ArrayList<String>(Arrays.asList(values));
    }

    /**
     * Fixes the title, both axis labels and the series name to T, X, Y and Value, so only the
     * chart kind and the three lists change from test to test.
     */
    static MnrChart chart(Chart_Type type, ArrayList<String> l1, ArrayList<String> l2, ArrayList<String> l3) {
        return new MnrChart(l1, l2, l3, type, "T", "X", "Y", "Value");
    }

    @Test
    public void rowsAreGroupedIntoOneSeriesPerName() {
        String html = chart(Chart_Type.CHARTTYPE_COLUMN_NEGATIVE, list("A", "B", "A", "C"), list("s1", "s1", "s2", "s1"),
                list("1", "2", "3", "4")).GetHtml();
        assertTrue(html.contains("categories: ['A','B','C']"));
        // Categories keep their first-seen order A, B, C; s1 gets 1 at A, 2 at B and 4 at C, while
        // s2 has only 3 at A and is padded with 0 at B and C.
        assertTrue(html.contains("name: 's1',data: [1,2,4]},{name: 's2',data: [3,0,0]}"));
    }

    @Test
    public void withoutList3List2IsTheOnlySeries() {
        String html = chart(Chart_Type.CHARTTYPE_BASE_LINE, list("A", "B"), list("5", "6"), list()).GetHtml();
        assertTrue(html.contains("categories: ['A','B']"));
        assertTrue(html.contains("series: [{name: 'Value',data: [5,6]}]"));
    }

    @Test
    public void onlyExactZeroesMeanNoData() {
        assertFalse(chart(Chart_Type.CHARTTYPE_PIE, list("A", "B"), list("0", "0"), list()).isContainData());
        // Only the literal string "0" counts as zero, so "0.0" reads as data; a chart with no rows
        // at all also counts as containing data.
        assertTrue(chart(Chart_Type.CHARTTYPE_PIE, list("A", "B"), list("0", "0.0"), list()).isContainData());
        assertTrue(chart(Chart_Type.CHARTTYPE_PIE, list(), list(), list()).isContainData());
        // a series padded with "0" still has data from the row that made it
        assertTrue(chart(Chart_Type.CHARTTYPE_BAR_NEGATIVE, list("A", "B"), list("s1", "s2"), list("0", "7"))
                .isContainData());
    }

    @Test
    public void barsListCategoriesAndValuesInReverse() {
        String html = chart(Chart_Type.CHARTTYPE_BAR_NEGATIVE, list("A", "B", "C"), list("1", "2", "3"), list()).GetHtml();
        assertTrue(html.contains("type: 'bar'"));
        assertTrue(html.contains("categories: ['C','B','A']"));
        assertTrue(html.contains("data: [3,2,1]"));
    }

    @Test
    public void piesTakeTheFirstSeries() {
        for (Chart_Type type : new Chart_Type[] {Chart_Type.CHARTTYPE_PIE, Chart_Type.CHARTTYPE_PIE_DONUT}) {
            // Each pie pairs the categories with the first series only: s1 gives ['A',1] and
            // ['B',2], and s2's row holding 3 is left out.
            String html = chart(type, list("A", "B", "A"), list("s1", "s1", "s2"), list("1", "2", "3")).GetHtml();
            assertTrue(html.contains("name: 'Value',data: [['A',1],['B',2]]"));
        }
        // a pie with fewer values than categories has no markup at all
        assertEquals("", chart(Chart_Type.CHARTTYPE_PIE, list("A", "B"), list("1"), list()).GetHtml());
    }

    @Test
    public void textIsEscapedAndValuesMustBeNumbers() {
        String html = new MnrChart(list("it's <b>", "x\\y"), list("1,000", " -3.5 "), list(), Chart_Type.CHARTTYPE_3D_COLUMN,
                "</script>\"", null, "Y", "S").GetHtml();
        // The title's angle brackets become \x3C and \x3E and its quote is backslashed, so the
        // text cannot end the surrounding script. The null second label prints as 'null', "1,000"
        // is not read as a number and becomes null, and " -3.5 " is trimmed and kept.
        assertTrue(html.contains("text: '\\x3C/script\\x3E\\\"'"));
        assertTrue(html.contains("categories: ['it\\'s \\x3Cb\\x3E','x\\\\y']"));
        assertTrue(html.contains("text: 'null'"));
        assertTrue(html.contains("data: [null,-3.5]"));
        assertTrue(html.contains("options3d: {enabled: true,alpha: 5,beta: 25"));
    }

    @Test
    public void each3DColumnChartHasSlidersOfItsOwn() {
        String html = chart(Chart_Type.CHARTTYPE_3D_COLUMN, list("A"), list("1"), list()).GetHtml();
        // Takes the generated renderTo id out of the markup, because each chart gets its own
        // container id and the slider ids R0 and R1 are built on it.
        String container = html.replaceAll("(?s).*renderTo: '([^']+)'.*", "$1");
        for (String slider : new String[] {"R0", "R1"}) {
            assertTrue(html.contains("$('#" + container + slider + "').on('change'"));
            assertTrue(html.contains("id=\"" + container + slider + "\" type=\"range\""));
            assertTrue(html.contains("<span id=\"" + container + slider + "-value\""));
        }
    }

    @Test
    public void aChartWithoutAKindHasNoMarkup() {
        assertEquals("", chart(Chart_Type.CHARTTYPE_WITHOUT, list("A"), list("1"), list()).GetHtml());
    }
}
