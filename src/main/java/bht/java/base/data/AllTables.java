package bht.java.base.data;

import bht.java.base.common.Smrds;

/**
 * The tables of a book's local database, each made as its table 0: the book itself, its members,
 * its generation words and its chapters.
 */
public class AllTables {
    static final public Smrds[] m_tabs = {
            new FyBook(),
            new FyMen(),
            new Grade(),
            new BookDir()
    };
}
