/*
 * Plain holder of three private string fields for one caller.
 */
package alritec.com.vvip;

public class Caller {

    private String callerID;
    private String lastRecharge;
    private String totalBalance;
}
