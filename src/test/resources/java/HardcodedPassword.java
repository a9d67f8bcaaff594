/**
 * Assigns string literals to the password and user fields, and a parameter to pwd.
 */
class Passwords {
    private String password = "secret";
    private String user = "admin";
    void set(String input) {
        String pwd = input;
        password = "other";
        this.password = "third";
        user = "root";
        pwd = input;
    }
}
