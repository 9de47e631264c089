/*
 * Abstract base type that joins CoreBase with the CoreContract interface and adds nothing of its
 * own.
 */
package app.base;

import app.core.CoreBase;
import app.core.CoreContract;

public abstract class BaseCache extends CoreBase implements CoreContract {
}
