// Stand-in for the DatePicker library's pick modes (cn.aigestudio.datepicker), written for this project: one day per pick.
package cn.aigestudio.datepicker.cons;

public enum DPMode {
    SINGLE
}
