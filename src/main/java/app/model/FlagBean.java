/*
 * Mutable boolean holder; the no-arg constructor leaves flag true, not false.
 */
package app.model;

/**
 * 对，其实就是个boolean，Flag-符号
 */
public class FlagBean {

    public boolean flag = true;

    public FlagBean() {
    }

    public FlagBean(boolean flag) {
        this.flag = flag;
    }
}
