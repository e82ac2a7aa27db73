// Stand-in for the orchestration server's platform class (stubs/): host name and IP address checks.
package ch.dunes.util.network;

import java.util.regex.Pattern;

public final class IPHelper {

    private static final String OCTET = "(?:25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9])";
    private static final String IPV4 = "(?:" + OCTET + "(?:\\." + OCTET + "){3})";

    // RFC 4291 text forms (RFC 3986 grammar): full, "::" compressed, and with a trailing IPv4 part
    private static final String H16 = "[0-9a-fA-F]{1,4}";
    private static final String LS32 = "(?:" + H16 + ":" + H16 + "|" + IPV4 + ")";
    private static final String IPV6 = "(?:"
            + "(?:" + H16 + ":){6}" + LS32
            + "|::(?:" + H16 + ":){5}" + LS32
            + "|(?:" + H16 + ")?::(?:" + H16 + ":){4}" + LS32
            + "|(?:(?:" + H16 + ":){0,1}" + H16 + ")?::(?:" + H16 + ":){3}" + LS32
            + "|(?:(?:" + H16 + ":){0,2}" + H16 + ")?::(?:" + H16 + ":){2}" + LS32
            + "|(?:(?:" + H16 + ":){0,3}" + H16 + ")?::" + H16 + ":" + LS32
            + "|(?:(?:" + H16 + ":){0,4}" + H16 + ")?::" + LS32
            + "|(?:(?:" + H16 + ":){0,5}" + H16 + ")?::" + H16
            + "|(?:(?:" + H16 + ":){0,6}" + H16 + ")?::"
            + ")";

    // RFC 1123 labels: letters, digits and inner hyphens, 1 to 63 characters; the last label is not all digits
    private static final String LABEL = "[a-zA-Z0-9](?:[a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?";
    private static final String HOSTNAME = "(?:(?:" + LABEL + "\\.)*(?![0-9]+(?![a-zA-Z0-9-]))" + LABEL + ")";

    private static final String IP = "(?:" + IPV4 + "|" + IPV6 + ")";
    private static final String HOSTNAME_OR_IP = "(?:" + HOSTNAME + "|" + IP + ")";

    private static final Pattern IPV4_PATTERN = Pattern.compile(IPV4);
    private static final Pattern IPV6_PATTERN = Pattern.compile(IPV6);
    private static final Pattern IP_PATTERN = Pattern.compile(IP);
    private static final Pattern HOSTNAME_PATTERN = Pattern.compile(HOSTNAME);
    private static final Pattern HOSTNAME_OR_IP_PATTERN = Pattern.compile(HOSTNAME_OR_IP);

    private IPHelper() {
    }

    public static String getHostnameOrIPRegexStr() {
        return HOSTNAME_OR_IP;
    }

    public static String getHostnameRegexStr() {
        return HOSTNAME;
    }

    public static String getIPAddressRegexStr() {
        return IP;
    }

    public static String getIPv4AddressRegexStr() {
        return IPV4;
    }

    public static String getIPv6AddressRegexStr() {
        return IPV6;
    }

    public static boolean isHostname(String hostname) {
        return matches(HOSTNAME_PATTERN, hostname);
    }

    public static boolean isHostnameOrIPAddress(String hostOrIP) {
        return matches(HOSTNAME_OR_IP_PATTERN, hostOrIP);
    }

    public static boolean isIPAddress(String address) {
        return matches(IP_PATTERN, address);
    }

    public static boolean isIpV4Address(String address) {
        return matches(IPV4_PATTERN, address);
    }

    public static boolean isIpV6Address(String address) {
        return matches(IPV6_PATTERN, address);
    }

    /** Puts an IPv6 address in brackets, as a URL needs it; anything else comes back unchanged. */
    public static String escapeHost(String host) {
        return isIpV6Address(host) ? "[" + host + "]" : host;
    }

    /** Takes the brackets off a bracketed host. */
    public static String unescapeHost(String host) {
        if (host != null && host.length() >= 2 && host.startsWith("[") && host.endsWith("]")) {
            return host.substring(1, host.length() - 1);
        }
        return host;
    }

    /** protocol://host:port followed by the parts, the host escaped. */
    public static String buildEscapedUrl(String protocol, String host, String port, String[] parts) {
        StringBuilder url = new StringBuilder(protocol).append("://").append(escapeHost(host)).append(':').append(port);
        if (parts != null) {
            for (String part : parts) {
                url.append(part);
            }
        }
        return url.toString();
    }

    private static boolean matches(Pattern pattern, String text) {
        return text != null && pattern.matcher(text).matches();
    }
}
