class SecretHolder {
    // secret comment
    /** secret javadoc */
    String secretName = "a secret";
    void secretMethod() {
        String plain = "plain";
    }
}
