/*
 * Installation reads both counts from equipment and factories to share out section room.
 */
package diaspora.installation;

/**
 * Something built in modules: getModules are built, getSpecifiedModules are wanted.
 */
public interface Extendable {

    long getModules();

    long getSpecifiedModules();
}
