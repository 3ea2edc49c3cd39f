/*
 * Concrete subclass that adds nothing and takes all its behaviour from the abstract JMainGame
 * activity.
 */
package com.gh.jengine;

public class GMSActivityF extends JMainGame
{

}
