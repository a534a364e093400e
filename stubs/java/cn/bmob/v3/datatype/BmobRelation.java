// Stand-in for the Bmob cloud SDK (cn.bmob.v3), written for this project: a relation field type (only declared as a
// field here; nothing reads or writes relations).
package cn.bmob.v3.datatype;

public class BmobRelation {
}
