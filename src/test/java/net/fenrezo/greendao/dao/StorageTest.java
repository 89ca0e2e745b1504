/*
 * Robolectric tests of the greenDAO schema on SQLite, each opening its own session through
 * openSession. The first stores a user, a login tied to it by userId u1 and a child, then reads
 * them back through a raw WHERE, a to-one relation and two joins. The second replaces a block row
 * by its key.
 */
package net.fenrezo.greendao.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.video.storage.entity.FileBlockInfo;
import net.fenrezo.android.common.login.model.M_Child;
import net.fenrezo.android.common.login.model.M_User;
import net.fenrezo.android.common.login.model.XLLogin;

/** The app's schema on Android's SQLite: the signed-in account and an upload's cached blocks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StorageTest {

    /**
     * Builds the schema over a writable database named storage-test and opens a new session, with
     * its own DAOs and identity scopes.
     */
    private EntitySession openSession() {
        return new DatabaseSchema(new DatabaseSchema.DropAllOpenHelper(RuntimeEnvironment.getApplication(),
                "storage-test").getWritableDb()).newSession();
    }

    @Test
    public void signedInAccountIsStoredAndReadBackWithItsUserAndChild() {
        EntitySession session = openSession();
        M_User user = new M_User();
        user.setUserid("u1");
        user.setUsername("Li Lei");
        user.setLimitModules(Arrays.asList("A", "B"));
        session.getMUserDao().insert(user);
        session.getXLLoginDao().insert(new XLLogin("13812345678", "u1", "pw", "token", XLLogin.CURRENT, 0, 1, 5L));
        M_Child child = new M_Child();
        child.setStudentId("s1");
        child.setUserId("u1");
        child.setLoginStatus(M_Child.CURRENT);
        session.getMChildDao().insertOrReplaceInTx(Arrays.asList(child));
        // Empties the identity scopes so the reads below come from the stored rows, not from the
        // instances just inserted; without it the limit-module list would never pass through its
        // column conversion.
        session.clearIdentityScopes();

        List<XLLogin> logins = session.getXLLoginDao().loadAllWhere("WHERE T.\"STATUS\"=?", "1");
        assertEquals(1, logins.size());
        assertEquals("Li Lei", logins.get(0).getUser().getUsername());

        QueryBuilder<M_User> users = session.getMUserDao().queryBuilder();
        // This join matches the user's primary key against XLLogin.userId, and unique() expects at
        // most one row, here the user u1.
        users.join(XLLogin.class, XLLoginDao.Properties.userId).where(XLLoginDao.Properties.status.eq(1));
        assertEquals(Arrays.asList("A", "B"), users.unique().getLimitModules());

        QueryBuilder<M_Child> children = session.getMChildDao().queryBuilder()
                .where(M_ChildDao.Properties.LoginStatus.eq(1));
        // This join starts from the child's own UserId column instead of its key. Both the child's
        // LoginStatus and the login's status must equal 1.
        children.join(M_ChildDao.Properties.UserId, XLLogin.class, XLLoginDao.Properties.userId)
                .where(XLLoginDao.Properties.status.eq(1));
        assertEquals("s1", children.unique().getStudentId());
    }

    @Test
    public void uploadBlocksAreReplacedByKey() {
        FileBlockInfoTableDao dao = openSession().getFileBlockInfoTableDao();
        dao.insertOrReplace(new FileBlockInfo("md5_1048576", "[{\"index\":0}]"));
        assertEquals("[{\"index\":0}]", dao.load("md5_1048576").json);

        FileBlockInfo emptied = new FileBlockInfo();
        emptied.key = "md5_1048576";
        // The second entity sets only the key, so insertOrReplace overwrites the whole row.
        // detachAll then drops the cached entity, so load reads the replaced row and its json
        // comes back null.
        dao.insertOrReplace(emptied);
        dao.detachAll();
        assertNull(dao.load("md5_1048576").json);
    }
}
