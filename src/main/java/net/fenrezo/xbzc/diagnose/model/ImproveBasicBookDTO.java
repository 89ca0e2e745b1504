package net.fenrezo.xbzc.diagnose.model;

/**
 * One textbook entry from RE_ImproveBasicBookList.wrapper. The fields follow the table above.
 */
public class ImproveBasicBookDTO {
    /*
     * bookId	string	教材id
     * bookName	string	教材名称
     * pressName	string	出版社名称
     * cover	string	封面
     * status	int	教材状态
     * */
    public String bookId;
    public String bookName;
    public String pressName;
    public String cover;
    public int status;

}
