package com.fenvitix.guardenvoy.watch;

/**
 * A watch reminder as a type: the lists declared with it are never filled. The reminders the app
 * works with are bean.DataTodo rows of the todolist table.
 */
public class Todo {
}
