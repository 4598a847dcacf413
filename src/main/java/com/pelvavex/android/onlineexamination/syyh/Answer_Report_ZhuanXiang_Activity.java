package com.pelvavex.android.onlineexamination.syyh;

/**
 * Report of a topic practice; it reads and shows the same as the paper's report.
 */
public class Answer_Report_ZhuanXiang_Activity extends Answer_Report_Shijuan_Activity {
}
