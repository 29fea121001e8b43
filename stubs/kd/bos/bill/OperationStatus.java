// Stand-in for the host platform: the state a form was in when the operation started.
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, EDIT, VIEW
}
