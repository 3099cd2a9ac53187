/*
 * The form designer's own objects that its canvas page (FormDesignTimeServlet) calls after loading
 * this script: the palette of the settings' own components (MMatrixComponentSectionStack, to which
 * the page adds a section listing them), the designer's content (MMatrixDesignerContent, which takes
 * the page's root layout and, through it, the form's components) and the padding of the canvas's
 * table cells. They are drawn as the isc stand-in draws the designer's components.
 */
isc.MDSectionStack.create({ ID: 'MMatrixComponentSectionStack', title: 'Palette' }).draw();
isc.MDVLayout.create({ ID: 'MMatrixDesignerContent', title: 'Form' }).draw();

/** Pads the cells of the tables in the canvas (the form's table layouts), so that empty ones show. */
function initTablePadding() {
    Array.prototype.forEach.call(MMatrixDesignerContent.element.getElementsByTagName('td'), function (cell) {
        cell.style.padding = '2px';
    });
}
