package alritec.com.vvip;

/**
 * The servers the app calls, read in this one place. Each is a setting: the system property named
 * here, holding the server's scheme and host, whose default is the server's own address.
 */
final class Hosts {

    static String countries() {
        return System.getProperty("vvip.countries", "https://restcountries.eu");
    }

    static String billing() {
        return System.getProperty("vvip.billing", "http://203.0.113.10");
    }

    static String service() {
        return System.getProperty("vvip.service", "http://service.example");
    }

    static String balance() {
        return System.getProperty("vvip.balance", "http://vvip.example");
    }
}
