/*
 * Holds one parsed table cell: its text, image source, alignment, column and row span, and width
 * in table units. Zero for span or width means unset, and the empty-string defaults make getPrint
 * treat the cell as having no image and left alignment.
 */
package table;

public class TableCell{
	private String text="";
	private String imageUrl="";
    private String align="";
    private int colspan = 0;
    private int rowspan = 0;
    private int width=0;
    /**
     * Set from a "bold" or "blod" attribute; getPrint then halves the cell's character width.
     */
    public boolean bold=false;
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getAlign() {
		return align;
	}
	public void setAlign(String align) {
		this.align = align;
	}
	public int getColspan() {
		return colspan;
	}
	public void setColspan(int colspan) {
		this.colspan = colspan;
	}
	public int getRowspan() {
		return rowspan;
	}
	public void setRowspan(int rowspan) {
		this.rowspan = rowspan;
	}
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}

}
