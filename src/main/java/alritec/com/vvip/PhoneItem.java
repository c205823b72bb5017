package alritec.com.vvip;

/** One number of a contact: a contact with several numbers gives several items. */
public class PhoneItem {

    private final String name;
    private final String number;

    public PhoneItem(String name, String number) {
        this.name = name;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }
}
