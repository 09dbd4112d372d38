/*
 * Works on ATOM rows through the shared DAO session. Reading loads one item and filters its
 * elements by type. Saving collects every stored item of a module, including items nested under
 * other items, deletes them and inserts the fetched list, all in one transaction.
 */
package com.sybetix.android.database.utis;

import com.sybetix.android.database.DatabaseContext;
import com.sybetix.android.database.model.ATOM;
import com.sybetix.android.database.model.ATOMDao;
import com.sybetix.android.database.model.DaoSession;
import com.sybetix.android.database.model.Element;

import java.util.ArrayList;
import java.util.List;

/** Reads and stores ARS items (ATOM rows). */
public class ATOMDBUtils {

    /** Image elements of a stored item; empty when the item is unknown. */
    public static List<Element> getImagesForATOM(long atomId) {
        List<Element> images = new ArrayList<>();
        ATOM atom = DatabaseContext.getInstance().getDaoSession().getATOMDao().load(atomId);
        if (atom != null && atom.getElements() != null) {
            for (Element element : atom.getElements()) {
                // Calling equalsIgnoreCase on the constant means an element with a null type is
                // skipped rather than throwing; "image" and "Image" also match.
                if ("IMAGE".equalsIgnoreCase(element.getType())) {
                    images.add(element);
                }
            }
        }
        return images;
    }

    /** Replaces the module's stored item tree with a fetched flat list of items. */
    public static void saveAtoms(final String moduleId, final List<ATOM> atoms) {
        final DaoSession session = DatabaseContext.getInstance().getDaoSession();
        // In one transaction, an exception during the insert rolls back the delete as well,
        // leaving the old rows in place.
        session.runInTx(new Runnable() {
            @Override
            public void run() {
                ATOMDao dao = session.getATOMDao();
                List<ATOM> old = new ArrayList<>(dao.queryBuilder().where(ATOMDao.Properties.AtommoduleId.eq(moduleId)).list());
                // old.size() is read again on each pass, so the rows appended below are visited
                // too. Example: module rows A and B come first, then A's child C is appended at
                // index 2, and later C's own children.
                for (int i = 0; i < old.size(); i++) {
                    // Adds the rows whose AtomId equals the id of a row already collected, one
                    // level deeper each time.
                    old.addAll(dao.queryBuilder().where(ATOMDao.Properties.AtomId.eq(old.get(i).getId())).list());
                }
                dao.deleteInTx(old);
                dao.insertOrReplaceInTx(atoms);
            }
        });
    }
}
