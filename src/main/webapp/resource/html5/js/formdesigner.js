/*
 * The form designer's own script that its canvas page (FormDesignTimeServlet) loads last: with the
 * page's root layout in place, it fills the canvas with the form's components as the designer renders
 * them (isc.MH.reloadComponent).
 */
isc.MH.reloadComponent();
