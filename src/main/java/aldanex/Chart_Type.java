/*
 * Declares seven chart-type constants, in declaration order.
 */
package aldanex;

//chart type
public enum Chart_Type {
	CHARTTYPE_WITHOUT, CHARTTYPE_COLUMN_NEGATIVE, CHARTTYPE_3D_COLUMN, CHARTTYPE_BAR_NEGATIVE, CHARTTYPE_PIE, CHARTTYPE_PIE_DONUT, CHARTTYPE_BASE_LINE;
}
