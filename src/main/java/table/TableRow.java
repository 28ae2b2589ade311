/*
 * Holds one parsed row's cells plus its table width, per-line character count and column total for
 * printing.
 */
package table;

import java.util.ArrayList;

public class TableRow{
	ArrayList cells=new ArrayList();
	double charSize=4.8*10;
	String fontSize;
	int tableWidth;
	int columnCount;
	public void addTd(TableCell td){
		 cells.add(td);
	}
	public ArrayList<TableCell> getTds(){
		return cells;
	}
}
