// Stand-in for the DatePicker library's theme (cn.aigestudio.datepicker), written for this project: the one colour
// the picker uses for its header and selections.
package cn.aigestudio.datepicker.bizs.themes;

public class ITimeTheme {
    private final int color;

    public ITimeTheme(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
